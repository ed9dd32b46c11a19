package com.meltatia.services.paymentcards

import LinkPointApprovalStatus._

import com.meltatia.model.paymentcards.PaymentCardAuthCodes

trait LinkPointResponse {
  def xmlResponse: String

  def status : LinkPointApprovalStatus.Value
  
  def hasError : Boolean
  
  def errorMsg : String

  def authResponseCodes : PaymentCardAuthCodes

  def isChargeCardApproved: Boolean = status == Approved

  /**
    Indicates whether the LinkPoint response was a complete success or not.
   */
  def isAuthorizeCardApproved: Boolean = {
    if (status != Approved) {
        //Transaction was not approved.
        return false;
    }
  
    if (authResponseCodes == null) {
        //Can't check AVS codes
        return false;
    }
  
    val fullAvsCode = authResponseCodes.avsReponseCode + authResponseCodes.avsCardType;
    
    // Only "YYY" or "NYZ" pass. Empty codes from an unmatched r_code always fail.
    return (fullAvsCode == "YYY") || (fullAvsCode == "NYZ");
  }
}
