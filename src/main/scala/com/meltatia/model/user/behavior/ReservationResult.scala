/*
 * Holds the ids returned to callers after an IPO reservation is placed.
 */
package com.meltatia.model.user.behavior

case class ReservationResult(val orderId:String, val confirmationNumber:String)
