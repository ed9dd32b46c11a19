package com.meltatia.services.paymentcards

import com.meltatia.util.Money
import com.meltatia.config.CoreConfig
/*
Request object for a PaymentCardPurchaseRequest call to First Data/Linkpoint

 */
class LinkPointPurchaseRequest(
                    val fundRequestId: String,
                    val chargeAmount: Money,
                    val cardNumber: String,
                    val cardExpirationMonth: String,
                    val cardExpirationYear: String,
                    val billingZip: String,
                    val userName: String)
  extends PaymentCardAPIRequest {
  lazy val storeNumber = CoreConfig.firstDataStoreNumber
  lazy val cardExpYear = cardExpirationYear.takeRight(2) //linkpoint only cares about the last 2 digits
  def toXml: String  = {
    val xml =
      <order>
        <merchantinfo>
          <configfile>{storeNumber}</configfile>
        </merchantinfo>
        <transactiondetails>
          <transactionorigin>ECI</transactionorigin>
        </transactiondetails>
        <orderoptions>
          <ordertype>SALE</ordertype>
        </orderoptions>
        <payment>
          <chargetotal>{chargeAmount.amount}</chargetotal>
        </payment>
        <creditcard>
          <cardnumber>{cardNumber}</cardnumber>
          <cardexpmonth>{cardExpirationMonth}</cardexpmonth>
          <cardexpyear>{cardExpYear}</cardexpyear>
        </creditcard>
        <billing>
          <name>{userName}</name>
          <zip>{billingZip}</zip>
        </billing>
      </order>
    (xml toString).replaceAll("""[^a-zA-Z0-9. <>/]""","").replaceAll("""> *<""", "><") //drop characters outside the allowed set and spaces between tags
  }
}
