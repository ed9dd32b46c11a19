/*
 * Spring converter from String to scala.math.BigDecimal: the three-argument entry point casts its
 * source and hands it to the one-argument convert.
 */
package com.meltatia.web.conversion

import org.springframework.core.convert.converter.GenericConverter
import org.springframework.core.convert.TypeDescriptor
import org.springframework.core.convert.converter.GenericConverter.ConvertiblePair

class StringToScalaBigDecimalConverter() extends GenericConverter {

    /**
     * Built once as a val, which also serves as the getConvertibleTypes method that Spring calls.
     */
    val getConvertibleTypes: java.util.Set[ConvertiblePair] = {
        val set = new java.util.HashSet[ConvertiblePair]
        set.add(new ConvertiblePair(classOf[String], classOf[BigDecimal]))
        set
    }
    /**
     * A source that is not a String throws ClassCastException.
     */
    def convert(source: Object, sourceType: TypeDescriptor, targetType: TypeDescriptor): BigDecimal =
        convert(source.asInstanceOf[String])

    def convert(source: String): BigDecimal = source match {
        case null ⇒ null
        // Scale is kept: "1.50" gives BigDecimal("1.50").
        case s ⇒ BigDecimal(s)
    }
}
