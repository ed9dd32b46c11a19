package com.meltatia.services.paymentcards

import scala.xml.Node

/** This class represents the XML Response received from FIRST DATA to a PaymentCardAPIRequest  */
case class FirstDataE4Response(xmlResponse: Node){
	
	/**
	 * A missing Transaction_Approved element reads as empty text, so it counts as not approved;
	 * only lowercase "true" approves.
	 */
	def isApproved : Boolean = get("Transaction_Approved") == "true"
	
	def hasError: Boolean = get("Transaction_Error") == "true"
	
	/**
	 * Empty when the element is absent.
	 */
	def bankMessage: String = get("Bank_Message")
	
	def message: String = get("EXact_Message")
	
	def responseCode: String = get("EXact_Resp_Code")
	
	def fullTransactionRecord: String = get("CTR")
	
	/** Pull the text from the XML Node with the matching element Name
	  * @param element the name of the XML Element to retrieve
	  * @return the Text from the XML Element specified
	  */
	def get(element: String): String = {
		(xmlResponse \\ element).text
	}
	
	override def toString: String = xmlResponse.toString
}
