/*
 * Immutable pair of a reserved money amount and its participant count.
 */
package com.meltatia.job.allocation

import com.meltatia.util.Money

case class ReservationAmount (reservationAmount : Money, participantCount : Int)
