/*
 * Charges a card by turning a request into XML, POSTing it to the gateway URL from configuration
 * and parsing the reply body into a FirstDataE4Response. chargeCard wraps sendMessage so that any
 * failure is logged with the fund request id and then rethrown unchanged. sendMessage turns a
 * status of 300 or above into a FirstDataE4Exception and releases the HTTP connection whether or
 * not it throws.
 */
package com.meltatia.services.paymentcards

import com.meltatia.config.CoreConfig
import com.meltatia.util.logging.Logging
import org.apache.commons.httpclient.HttpClient
import org.apache.commons.httpclient.methods.{PostMethod, StringRequestEntity}
import org.apache.commons.lang.StringEscapeUtils
import xml.{Node, XML}

/**
 * Send a first data e4 xml request to the gateway.
 */
object FirstDataE4Client extends Logging {
  def chargeCard(request: FirstDataE4Request) = {
    try {

      val xmlResponse = sendMessage(request.toXml)

      FirstDataE4Response(xmlResponse)
    } catch {
      case e: Throwable => {
        val msg = """
            | Caught an exception from the FirstData E4 gateway while attempting to charge CreditCardFundRequest[%s].
            | Please check with FinOps to ensure that what BAMS thinks is what  our system thinks.
            | If you're not sure what this means, talk to FinOps.
          """.stripMargin.format(request.fundRequestId)
        error(msg)
        // Rethrows the same exception so callers still see the failure; the log entry only adds
        // the fund request id.
        throw e
      }
    }
    
  }  

  /**
   * Send an xml request to the First Data E4 API
   */
  private def sendMessage(xml: Node): Node = {

    val url = CoreConfig.firstDataE4Url
    val post = new PostMethod(url)
    try {
    post.setRequestEntity(new StringRequestEntity(xml.toString(), "text/xml", "utf-8"))

    val client = new HttpClient()

    // execute the method
    val code = client.executeMethod(post)

    val response = post.getResponseBodyAsString

    // Redirects count as failures too: a 302 throws, and the message carries the status, the
    // response body and the XML that was sent.
    if (code >= 300) {
      val msg = "FirstData e4 API failed with status code '%s' and error '%s', original msg:\n%s".format(code, response, xml)
      throw new FirstDataE4Exception(msg)
    }

    StringEscapeUtils.unescapeXml(response)

    // xml response
    XML.loadString(response)
    } finally {
      // Runs on success and on every exception, so the connection is freed even when the status
      // check or XML parsing throws.
      post.releaseConnection()
    }
  }

}

class FirstDataE4Exception(msg: String) extends Exception(msg)
