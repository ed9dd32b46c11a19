/*
 * Turns Scala Long values into decimal text for Spring's conversion service; the three-argument
 * convert casts its source and calls the typed overload.
 */
package com.meltatia.web.conversion

import org.springframework.core.convert.converter.GenericConverter
import org.springframework.core.convert.converter.GenericConverter.ConvertiblePair
import org.springframework.core.convert.TypeDescriptor

class ScalaLongToStringConverter extends GenericConverter {
    val getConvertibleTypes: java.util.Set[ConvertiblePair] = {
        val set = new java.util.HashSet[ConvertiblePair]
        // classOf[Long] is the primitive long class, not java.lang.Long.
        set.add(new ConvertiblePair(classOf[Long], classOf[String]))
        set
    }
    def convert(source: Long): String = source.toString
    def convert(source: Object, sourceType: TypeDescriptor, targetType: TypeDescriptor): Object =
        // The cast unboxes; a null source becomes 0L and converts to the text 0.
        convert(source.asInstanceOf[Long])

}
