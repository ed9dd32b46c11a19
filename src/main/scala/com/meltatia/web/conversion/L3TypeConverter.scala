/*
 * Holds one conversion service, built once when the object is first used. It starts from Spring's
 * default converters and adds paired to-and-from-String converters for Joda date times, Scala
 * Long, Int and BigDecimal, and the Money, Price and Shares types.
 */
package com.meltatia.web.conversion

import org.springframework.core.convert.support.ConversionServiceFactory
import org.springframework.core.convert.support.GenericConversionService

object L3TypeConverter {

    val conversionService: GenericConversionService = {
        // Starting from the defaults keeps Spring's standard conversions available alongside the
        // added ones.
        val service = ConversionServiceFactory.createDefaultConversionService()
        // date time converters 
        service.addConverter(new StringToDateTimeConverter)
        service.addConverter(new DateTimeToStringConverter)
        // Long converters
        service.addConverter(new StringToScalaLongConverter)
        service.addConverter(new ScalaLongToStringConverter)
        // Int converters
        service.addConverter(new StringToScalaIntConverter)
        service.addConverter(new ScalaIntToStringConverter)
        // Big Decimal converters
        service.addConverter(new StringToScalaBigDecimalConverter)
        service.addConverter(new ScalaBigDecimalToStringConverter)

        // Money converters
        service.addConverter(new MoneyToStringConverter)
        service.addConverter(new StringToMoneyConverter)

        // Price converters
        service.addConverter(new PriceToStringConverter)
        service.addConverter(new StringToPriceConverter)

        // Shares converters
        service.addConverter(new SharesToStringConverter)
        service.addConverter(new StringToSharesConverter)
        // Every L3Bean uses this same instance instead of building its own.
        service
    }

}
