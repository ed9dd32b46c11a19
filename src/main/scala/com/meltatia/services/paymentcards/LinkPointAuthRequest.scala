package com.meltatia.services.paymentcards

import com.meltatia.util.Money
import com.meltatia.config.CoreConfig
/*
Request object for a PaymentCardAuthorization call to First Data/Linkpoint

 */
class LinkPointAuthRequest(val chargeAmount: Money, payCardAuthRequest: PaymentCardAuthRequest)
  extends PaymentCardAPIRequest {
  val storeNumber = CoreConfig.firstDataStoreNumber
  lazy val cardNumber: String = payCardAuthRequest.cardNumber
  lazy val cardExpirationMonth: String = payCardAuthRequest.cardExpirationMonth
  lazy val cardExpirationYear: String = payCardAuthRequest.cardExpirationYear
  lazy val billingZip: String = payCardAuthRequest.billingZip
  val cardExpYear = payCardAuthRequest.cardExpirationYear.takeRight(2) //linkpoint only cares about the last 2 digits
  def toXml = {
    val xml =
      <order>
        <merchantinfo>
          <configfile>{storeNumber}</configfile>
        </merchantinfo>
        <orderoptions>
          <ordertype>PREAUTH</ordertype>
        </orderoptions>
        <payment>
          <chargetotal>{chargeAmount}</chargetotal>
        </payment>
        <creditcard>
          <cardnumber>{cardNumber}</cardnumber>
          <cardexpmonth>{cardExpirationMonth}</cardexpmonth>
          <cardexpyear>{cardExpYear}</cardexpyear>
          <cvmvalue>{payCardAuthRequest.cvmNumber}</cvmvalue>
          <cvmindicator>provided</cvmindicator>
        </creditcard>
        <billing>
          <addrnum>{payCardAuthRequest.billingAddressNumber}</addrnum>
          <zip>{payCardAuthRequest.billingZip}</zip>
        </billing>
      </order>
    (xml toString)
  }
}
