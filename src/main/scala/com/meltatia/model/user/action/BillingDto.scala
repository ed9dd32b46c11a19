/*
 * Holds billing form input for a bank (ACH) or card payment as mutable bean properties. It also
 * turns the separate expiration month and year fields into one date: expirationDateString joins
 * them as year-month, and expirationDate parses that with the shared formatter.
 */
package com.meltatia.model.user.action

import com.meltatia.web.fieldtype.{Select, Hidden, Text}
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import net.liftweb.util.{ControlHelpers}
import beans.BeanProperty

object BillingDto {
    val formatter = DateTimeFormat.forPattern("YYYY-MM")
}

trait BillingDto {

    @Hidden
    @BeanProperty
    var account : String = ""

    @Text(masked=true)
    @BeanProperty
    var routingNumber : String = ""

    @Text(masked=true)
    @BeanProperty
    var achAccountNumber : String = ""

    @Text
    @BeanProperty
    var achNameOnAccountFirst : String = ""

    @Text
    @BeanProperty
    var achNameOnAccountLast : String = ""

    @Text
    @BeanProperty
    var accountDescription : String = ""

    @Text(masked=true)
    @BeanProperty
    var ccAccountNumber : String = ""

    @Text
    @BeanProperty
    var ccNameOnAccountFirst : String = ""

    @Text
    @BeanProperty
    var ccNameOnAccountLast : String = ""

    /**
     * Month and year stay raw strings here and are only checked when expirationDate parses them.
     */
    @Select
    @BeanProperty
    var expirationMonth : String = ""

    @Select
    @BeanProperty
    var expirationYear : String = ""

    @Text
    @BeanProperty
    var ccZip : String = ""

    def expirationDateString = "%s-%s".format(expirationYear, expirationMonth)

    /**
     * With both fields blank the string is just "-", which fails to parse, so tryo returns None
     * instead of throwing.
     */
    def expirationDate : Option[DateTime] = ControlHelpers.tryo(BillingDto.formatter.parseDateTime(expirationDateString))
}
