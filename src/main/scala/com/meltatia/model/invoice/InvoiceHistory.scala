/*
 * Holds one dated history entry, with its headline and text all as plain strings.
 */
package com.meltatia.model.invoice

case class InvoiceHistory(date: String, headline: String, text: String)
