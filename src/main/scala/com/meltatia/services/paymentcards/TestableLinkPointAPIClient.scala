package com.meltatia.services.paymentcards

import com.meltatia.model.paymentcards.PaymentCardAuthCodes
import com.meltatia.util.logging.Logging

/**
 * mockable link point client api
 **/
class TestableLinkPointAPIClient extends LinkPointAPIClient with Logging {
  var auths = List[LinkPointAuthRequest]()
  var purchases = List[LinkPointPurchaseRequest]()
  def authorizeCard(request:LinkPointAuthRequest):LinkPointResponse = {
    auths = auths ::: List[LinkPointAuthRequest](request)
    createResponse(request)
  }
  def chargeCard(request:LinkPointPurchaseRequest):LinkPointResponse = {
    // Appending at the end keeps purchases in call order.
    purchases = purchases ::: List[LinkPointPurchaseRequest](request)
    createResponse(request)
  }
  /**
   * A billingZip shorter than five characters makes substring throw, so every request needs at
   * least five.
   */
  def createResponse(request:PaymentCardAPIRequest) : LinkPointResponse = {
    // the third digit of the billing zip code picks the approval status,
    // a fourth digit of 2 gives an avs warning and a fifth digit of 2 a cvn failure
    val zip = request.billingZip.substring(0,5).toList
    info("test payment gateway using zip, %s".format(zip.mkString))
    // Example: zip 94203 gives Declined with AVS code YY and CVN code Y. A third digit outside 1
    // to 4 falls through to Approved.
    val status = zip match {
      case (a::b::'1'::d::e::Nil) => LinkPointApprovalStatus.Approved
      case (a::b::'2'::d::e::Nil) => LinkPointApprovalStatus.Declined
      case (a::b::'3'::d::e::Nil) => LinkPointApprovalStatus.Blocked
      case (a::b::'4'::d::e::Nil) => LinkPointApprovalStatus.Duplicate
      case _ => LinkPointApprovalStatus.Approved
    }
    val avsResponseCode = zip match { case (a::b::c::'2'::e::Nil) => "NN" case _ => "YY" }
    val cvnResponseCode = zip match { case (a::b::c::d::'2'::Nil) => "N" case _ => "Y" }
    val authCodes = PaymentCardAuthCodes(avsResponseCode,"Y",cvnResponseCode)
    val response = TestableLinkPointResponse(status, authCodes )
    info("test payment gateway returning %s".format(response.toString))
    response
  }
}
