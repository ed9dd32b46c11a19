/*
 * Defines OrderForm, a bean whose fields carry field-type annotations, and tests DataBinder on it.
 * Binding request parameters converts text into Money, Shares and Option[Shares], and
 * DataBinder.editors reads the values back as text, masked where @Text asks for it. The second
 * test registers two forms under prefixes, showing that a prefixed key binds only its own form and
 * that a key no editor owns throws, with earlier keys already bound.
 */
package com.meltatia.web

import org.junit.Test
import org.junit.Assert._
import scala.beans.BeanProperty
import org.hibernate.annotations.Type
import com.meltatia.util.{Money, Shares}
import com.meltatia.web.fieldtype.{Text, Checkbox}

class OrderForm {
  @Text @BeanProperty var amount: Money = Money("0")
  /**
   * Masked text hides the digits before the decimal point: 12.345 reads back through getTextValue
   * as **.345.
   */
  @Text(masked = true) @BeanProperty var shares: Shares = Shares("0")
  /**
   * The Option field binds "40" as Some(Shares("40")) and reads back as 40.
   */
  @Text @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  @BeanProperty var limit: Option[Shares] = None
  @Checkbox @BeanProperty var agree: String = "no"
}

class DataBinderTest {

  @Test def bindsRequestParametersThroughTheMoneyAndSharesConverters() {
    val form = new OrderForm
    // The padded " 125.50 " binds as Money("125.50"), so surrounding spaces are trimmed.
    new DataBinder(form).bindParams(Map("amount" -> " 125.50 ", "shares" -> "12.345", "limit" -> "40", "agree" -> "yes"))
    assertEquals(Money("125.50"), form.amount)
    assertEquals(Shares("12.345"), form.shares)
    assertEquals(Some(Shares("40")), form.limit)
    assertEquals("yes", form.agree)

    // and read back as text, masked where the field says so
    val editors = DataBinder.editors(form).map(e => e.fieldName -> e).toMap
    assertEquals("125.50", editors("amount").getValue)
    assertEquals("**.345", editors("shares").getTextValue)
    assertEquals("40", editors("limit").getValue)
  }

  @Test def namespacedParametersBindOnlyTheirObjectAndUnknownKeysThrow() {
    val buy = new OrderForm
    val sell = new OrderForm
    val binder = new DataBinder().register(buy, Some("buy")).register(sell, Some("sell"))
    // A key is prefix, underscore, field name: buy_amount sets only buy.amount, and fields without
    // keys keep their defaults.
    binder.bindParams(Map("buy_amount" -> "10", "sell_shares" -> "3"))
    assertEquals((Money("10"), Shares("0")), (buy.amount, buy.shares))
    assertEquals((Money("0"), Shares("3")), (sell.amount, sell.shares))
    assertEquals(Some(buy), binder.retrieve[OrderForm](Some("buy")))

    try {
      // A two-entry Map keeps insertion order, so buy_amount is bound before the unowned amount
      // key throws.
      binder.bindParams(Map("buy_amount" -> "11", "amount" -> "99"))
      fail("a key no editor owns must throw")
    } catch {
      case e: RuntimeException => assertTrue(e.getMessage, e.getMessage.endsWith(": amount"))
    }
    // The binding made before the exception stands.
    assertEquals(Money("11"), buy.amount)
  }
}
