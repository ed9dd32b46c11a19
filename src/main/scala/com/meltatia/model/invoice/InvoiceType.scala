/*
 * Lists invoice and order kinds as empty case classes under one unsealed marker trait.
 */
package com.meltatia.model.invoice

trait InvoiceType
case class AipInvoiceType() extends InvoiceType
case class DripInvoiceType() extends InvoiceType
case class CashDepositOrderType() extends InvoiceType
case class IpoReservationOrderType() extends InvoiceType
case class OneTimeBuyInvoiceType() extends InvoiceType
