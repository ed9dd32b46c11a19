/*
 * Groups an action, an optional amount as text, a Joda placement time, two status strings, an
 * organization and its InvoiceHistory entries.
 */
package com.meltatia.model.invoice

import org.joda.time.DateTime

case class InvoiceSummary(action: String, amount: Option[String], placedAt: DateTime, state: String, status: String, organization: String, stateChanges: List[InvoiceHistory])
