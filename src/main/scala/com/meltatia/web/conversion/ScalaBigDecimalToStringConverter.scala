/*
 * Converts Scala BigDecimal values to text for Spring's conversion service; the generic entry
 * point casts the source and delegates to the typed overload.
 */
package com.meltatia.web.conversion

import org.springframework.core.convert.converter.GenericConverter
import org.springframework.core.convert.TypeDescriptor
import org.springframework.core.convert.converter.GenericConverter.ConvertiblePair

class ScalaBigDecimalToStringConverter() extends GenericConverter {

    val getConvertibleTypes: java.util.Set[ConvertiblePair] = {
        val set = new java.util.HashSet[ConvertiblePair]
        // This is scala.BigDecimal from the default Scala imports, not java.math.BigDecimal, so
        // only Scala decimals match this pair.
        set.add(new ConvertiblePair(classOf[BigDecimal], classOf[String]))
        set
    }
    def convert(source: Object, sourceType: TypeDescriptor, targetType: TypeDescriptor): String =
        convert(source.asInstanceOf[BigDecimal])

    def convert(source: BigDecimal): String = {
        source.toString
    }
}
