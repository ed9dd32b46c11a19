/*
 * Shares one implementation among the Money, Price and Shares to-String converters. Each subclass
 * names only its class, which the trait turns into the registered pair, and conversion prints the
 * wrapped amount.
 */
package com.meltatia.web.conversion

import org.springframework.core.convert.converter.GenericConverter
import org.springframework.core.convert.TypeDescriptor
import org.springframework.core.convert.converter.GenericConverter.ConvertiblePair
import com.meltatia.util.TypedBigDecimal
import com.meltatia.util.Money
import com.meltatia.util.Price
import com.meltatia.util.Shares

trait NumberToStringConverter[NumberType <: TypedBigDecimal[NumberType]] extends GenericConverter {

    /**
     * Spring picks a converter by this class paired with String, so it must be the exact type
     * callers convert.
     */
    def numberClass: Class[NumberType]

    def getConvertibleTypes() = {
        val set = new java.util.HashSet[ConvertiblePair]
        set.add(new ConvertiblePair(numberClass, classOf[String]))
        set
    }

    def convert(source: Any, sourceType: TypeDescriptor, targetType: TypeDescriptor): String = {
        val number = source.asInstanceOf[TypedBigDecimal[NumberType]]
        // Only the amount is printed; the wrapper type adds nothing to the text.
        number.amount.toString
    }

}

class MoneyToStringConverter extends NumberToStringConverter[Money] {
    def numberClass = classOf[Money]
}

class PriceToStringConverter extends NumberToStringConverter[Price] {
    def numberClass = classOf[Price]
}

class SharesToStringConverter extends NumberToStringConverter[Shares] {
    def numberClass = classOf[Shares]
}
