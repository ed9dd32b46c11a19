package com.meltatia.services.paymentcards

import com.meltatia.model.paymentcards.PaymentCardAuthCodes

case class TestableLinkPointResponse(
  val status: LinkPointApprovalStatus.Value,
  val authResponseCodes: PaymentCardAuthCodes,
  val hasError: Boolean = false,
  val errorMsg: String = null) extends LinkPointResponse {
  def xmlResponse : String = <test>testable link point response data</test>.toString
}
