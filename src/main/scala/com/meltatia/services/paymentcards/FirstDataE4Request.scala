package com.meltatia.services.paymentcards

import scala.xml.Node
import com.meltatia.util.Money
import com.meltatia.config.CoreConfig

/** This class represents a Purchase request from FIRST DATA International
  * To process credit card payments. Other request types currently not supported.
  */
class FirstDataE4Request(val fundRequestId: String,
		val chargeAmount: Money,
		val cardNumber: String,
		val cardExpirationMonth: String,
		val cardExpirationYear: String,
		val billingZip: String,
		val userName: String,
		val transactionType: FirstDataE4TransactionType = PURCHASE) extends PaymentCardAPIRequest {

	lazy val exactId: String = CoreConfig.firstDataE4ExactId
	
	lazy val password: String = CoreConfig.firstDataE4Password

	/** The expiration Date must be formatted as a two-digit month followed by a two-digit year.  Example, if the card expires in January 2013, the Expiry_Date field should be “0113” (no quotes).) **/
	lazy val cardExpirationDate: String = cardExpirationMonth + cardExpirationYear.takeRight(2)

	def toXml: Node = {
    <soapenv:Envelope xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/" xmlns:req="http://secure2.e-xact.com/vplug-in/transaction/rpc-enc/Request">
      <soapenv:Header/>
      <soapenv:Body>
        <req:SendAndCommit soapenv:encodingStyle="http://schemas.xmlsoap.org/soap/encoding/">
          <SendAndCommitSource xmlns:enc="http://secure2.e-xact.com/vplug-in/transaction/rpc-enc/encodedTypes" xsi:type="enc:Transaction">
            <ExactID xsi:type="xsd:string">{exactId}</ExactID>
            <Password xsi:type="xsd:string">{password}</Password>
            <Card_Number xsi:type="xsd:string">{cardNumber}</Card_Number>
            <CardHoldersName xsi:type="xsd:string">{userName}</CardHoldersName>
            <DollarAmount xsi:type="xsd:string">{chargeAmount.amount}</DollarAmount>
            <Expiry_Date xsi:type="xsd:string">{cardExpirationDate}</Expiry_Date>
            <Reference_No xsi:type="xsd:string">{fundRequestId}</Reference_No>
            <Transaction_Type xsi:type="xsd:string">{transactionType}</Transaction_Type>
            <ZipCode xsi:type="xsd:string">{billingZip}</ZipCode>
          </SendAndCommitSource>
        </req:SendAndCommit>
      </soapenv:Body>
    </soapenv:Envelope>
	}
}

/** Transaction Types a FIRST DATA request can have; the code is what gets sent. */
sealed case class FirstDataE4TransactionType(code: String) {
  override def toString = code
}
object PURCHASE extends FirstDataE4TransactionType("00")
