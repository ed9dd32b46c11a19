/*
 * Spring type converters that turn request strings into Money, Price and Shares values. The trait
 * declares one convertible pair, from String to numberClass, and passes each non-null source to
 * the subclass's fromString.
 */
package com.meltatia.web.conversion

import org.springframework.core.convert.converter.GenericConverter
import org.springframework.core.convert.TypeDescriptor
import org.springframework.core.convert.converter.GenericConverter.ConvertiblePair
import com.meltatia.util.TypedBigDecimal
import com.meltatia.util.Money
import com.meltatia.util.Price
import com.meltatia.util.Shares

/**
 * Reverse of NumberToStringConverter: one converter serves any TypedBigDecimal subtype; each
 * subclass supplies its runtime class and how the type is read from a string.
 */
trait StringToNumberConverter[NumberType <: TypedBigDecimal[NumberType]] extends GenericConverter {

    def numberClass: Class[NumberType]

    def fromString(s: String): NumberType

    /**
     * Builds a new one-element set on every call, holding String to numberClass; that is the only
     * pair Spring will offer to this converter.
     */
    def getConvertibleTypes() = {
        val set = new java.util.HashSet[ConvertiblePair]
        set.add(new ConvertiblePair(classOf[String], numberClass))
        set
    }

    /**
     * A null source stays null and never reaches fromString; a source that is not a String throws
     * ClassCastException at the cast.
     */
    def convert(source: Any, sourceType: TypeDescriptor, targetType: TypeDescriptor): AnyRef = source match {
        case null ⇒ null
        case s ⇒ fromString(s.asInstanceOf[String])
    }

}

class StringToMoneyConverter extends StringToNumberConverter[Money] {
    def numberClass = classOf[Money]
    def fromString(s: String) = Money(s)
}

class StringToPriceConverter extends StringToNumberConverter[Price] {
    def numberClass = classOf[Price]
    def fromString(s: String) = Price(s)
}

class StringToSharesConverter extends StringToNumberConverter[Shares] {
    def numberClass = classOf[Shares]
    def fromString(s: String) = Shares(s)
}
