/*
 * Spring converter from String to Scala Int, declared for the pair String to classOf[Int], which
 * is the primitive int class.
 */
package com.meltatia.web.conversion

import org.springframework.core.convert.converter.GenericConverter
import org.springframework.core.convert.converter.GenericConverter.ConvertiblePair
import org.springframework.core.convert.TypeDescriptor

class StringToScalaIntConverter extends GenericConverter {
    val getConvertibleTypes: java.util.Set[ConvertiblePair] = {
        val set = new java.util.HashSet[ConvertiblePair]
        set.add(new ConvertiblePair(classOf[String], classOf[Int]))
        set
    }
    /**
     * The Int result is boxed to java.lang.Integer by the cast, because Spring expects an Object
     * back.
     */
    def convert(source: Object, sourceType: TypeDescriptor, targetType: TypeDescriptor): Object =
        convert(source.asInstanceOf[String]).asInstanceOf[Object]
    // Text that is not a whole number in Int's range throws NumberFormatException.
    def convert(source: String): Int = source.toInt

}
