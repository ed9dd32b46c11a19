/*
 * Lists four approval outcomes as enumeration values, numbered 0 to 3 in declaration order.
 */
package com.meltatia.services.paymentcards

object LinkPointApprovalStatus extends Enumeration {
  val Approved, Declined, Blocked, Duplicate = Value
}
