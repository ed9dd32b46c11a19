/*
 * Turns Scala Int values into decimal text for Spring's conversion service by casting the generic
 * source and delegating to the typed overload.
 */
package com.meltatia.web.conversion

import org.springframework.core.convert.converter.GenericConverter
import org.springframework.core.convert.converter.GenericConverter.ConvertiblePair
import org.springframework.core.convert.TypeDescriptor

class ScalaIntToStringConverter extends GenericConverter {
    val getConvertibleTypes: java.util.Set[ConvertiblePair] = {
        val set = new java.util.HashSet[ConvertiblePair]
        // classOf[Int] is the primitive int class.
        set.add(new ConvertiblePair(classOf[Int], classOf[String]))
        set
    }
    def convert(source: Object, sourceType: TypeDescriptor, targetType: TypeDescriptor): String =
        // The cast unboxes; a null source becomes 0 and converts to the text 0.
        convert(source.asInstanceOf[Int])
    def convert(source: Int): String = source.toString

}
