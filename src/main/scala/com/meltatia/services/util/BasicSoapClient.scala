package com.meltatia.services.util

import com.meltatia.util.logging.Logging
import javax.xml.parsers.SAXParserFactory
import scala.xml.XML
import xml.Node
import org.apache.commons.httpclient.methods.{StringRequestEntity, PostMethod}
import org.apache.commons.httpclient.HttpClient

/** A BasicSoapClient is a simple, limited client for SOAP 1.2 and plain XML services over HTTP POST.
  */

object BasicSoapClient extends Logging
{
  // XML loader that refuses DOCTYPE declarations, so responses cannot pull in external entities
  private def secureXmlLoader = {
    val factory = SAXParserFactory.newInstance()
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
    XML.withSAXParser(factory.newSAXParser())
  }

  def callSoap12Service(url: String,  messageBody: Node): Option[Node] = {
    val xml =
      <soap12:Envelope xmlns:xsd="http://www.w3.org/2001/XMLSchema" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:soap12="http://www.w3.org/2003/05/soap-envelope">
        <soap12:Body>{messageBody}</soap12:Body>
      </soap12:Envelope>

    val post = new PostMethod(url)
    post.setRequestEntity(new StringRequestEntity(xml.toString(), "application/soap+xml", "utf-8"))

    val client = new HttpClient()
    try client.executeMethod(post) match {
      case 200 =>
        val response = post.getResponseBodyAsString
        val xmlResponse = secureXmlLoader.loadString(response)
        // Envelope -> Body -> first child of the body
        val responseBody = (xmlResponse \ "Body").head.child.collect { case e: scala.xml.Elem => e }.head
        Some(responseBody)
      case code => 
        error("callSoap12Service(%s) returned response code %s" format (url, code))
        None
    } finally post.releaseConnection()
  }

  def callXmlService(url: String,  xml: Node): Option[Node] = {
    val post = new PostMethod(url)
    post.setRequestEntity(new StringRequestEntity(xml.toString(), "text/xml", "utf-8"))

    val client = new HttpClient()
    try client.executeMethod(post) match {
      case code if (code >= 300) =>
        error("callSoap12Service(%s) returned response code %s" format (url, code))
        None
      case _ =>
        val response = post.getResponseBodyAsString
        val xmlResponse = secureXmlLoader.loadString(response)
        val responseBody = xmlResponse.head
        Some(responseBody)
    } finally post.releaseConnection()
  }
}
