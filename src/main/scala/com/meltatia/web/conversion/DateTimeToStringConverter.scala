/*
 * Formats Joda DateTime values as text for Spring's conversion service. It registers a single
 * DateTime-to-String pair, and the generic convert call casts its source and hands it to a typed
 * overload that returns null for null input.
 */
package com.meltatia.web.conversion

import org.joda.time.DateTime
import org.springframework.core.convert.converter.GenericConverter
import org.springframework.core.convert.TypeDescriptor
import org.springframework.core.convert.converter.GenericConverter.ConvertiblePair
import org.joda.time.format.DateTimeFormat

/**
 * converts date times to strings
 *
 * output format is MM/dd/yyyy HH:mm:ss z, null stays null
 */
class DateTimeToStringConverter extends GenericConverter {

    /**
     * A val built once per converter instance, so Spring gets the same set each time it asks.
     */
    val getConvertibleTypes: java.util.Set[ConvertiblePair] = {
        val set = new java.util.HashSet[ConvertiblePair]
        set.add(new ConvertiblePair(classOf[DateTime], classOf[String]))
        set
    }

    def convert(source: Object, sourceType: TypeDescriptor, targetType: TypeDescriptor): String =
        convert(source.asInstanceOf[DateTime])

    def convert(source: DateTime): String = source match {
        case null ⇒ null
        case dt ⇒
            val pattern = "MM/dd/yyyy HH:mm:ss z"
            // The formatter is built again on every call; month and day are two-digit fields and
            // HH uses the 24-hour clock.
            val formatter = DateTimeFormat.forPattern(pattern)
            formatter.print(dt)
    }
}
