/*
 * Spring converter from String to Scala Long, declared for the pair String to classOf[Long], which
 * is the primitive long class.
 */
package com.meltatia.web.conversion

import org.springframework.core.convert.converter.GenericConverter
import org.springframework.core.convert.converter.GenericConverter.ConvertiblePair
import org.springframework.core.convert.TypeDescriptor

class StringToScalaLongConverter extends GenericConverter {
    val getConvertibleTypes: java.util.Set[ConvertiblePair] = {
        val set = new java.util.HashSet[ConvertiblePair]
        set.add(new ConvertiblePair(classOf[String], classOf[Long]))
        set
    }
    // Text that is not a whole number throws NumberFormatException, e.g. "12.5".
    def convert(source: String): Long = source.toLong
    /**
     * A source that is not a String throws ClassCastException; the Long result is boxed to
     * java.lang.Long for Spring.
     */
    def convert(source: Object, sourceType: TypeDescriptor, targetType: TypeDescriptor): Object =
        convert(source.asInstanceOf[String]).asInstanceOf[Object]

}
