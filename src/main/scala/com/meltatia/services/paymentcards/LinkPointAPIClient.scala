/*
 * Defines the LinkPoint client contract and a live implementation that sends request XML through
 * LinkPointSSLSocket and wraps the reply in LiveLinkPointResponse. The companion object forwards
 * both calls to target from Overridable. Its original method picks the live client when
 * CoreConfig.firstDataEnabled is true; otherwise it logs a warning and returns
 * TestableLinkPointAPIClient. Callers go through the LinkPointAPIClient object rather than a
 * concrete class.
 */
package com.meltatia.services.paymentcards

import com.meltatia.config.CoreConfig
import com.meltatia.queue.Overridable
import com.meltatia.util.logging.Logging

class LiveLinkPointAPIClient extends LinkPointAPIClient with Logging {
  def authorizeCard(request: LinkPointAuthRequest): LinkPointResponse = {
    val xmlRequest = request.toXml
    val xmlResponse = LinkPointSSLSocket.sendMessage(xmlRequest)
    LiveLinkPointResponse(xmlResponse)
  }

  /**
   * Unlike authorizeCard, a failure here is logged with the fund request id before being rethrown.
   * Each successful send is followed by a 1.2 second sleep, so back-to-back charges are at least
   * that far apart; a send that throws skips the sleep.
   */
  def chargeCard(request: LinkPointPurchaseRequest): LinkPointResponse = try {

    val requestXml = request.toXml

    val xmlResponse = LinkPointSSLSocket.sendMessage(requestXml)

    // Pause briefly after each call to the gateway
    Thread.sleep(1200)

    LiveLinkPointResponse(xmlResponse)
  } catch {
    case e: Throwable =>
      error("Caught an exception from the LinkPoint gateway while attempting to charged CreditCardFundRequest[%s].  Please check with FinOps to ensure that what BAMS thinks is what our system thinks.  If you're not sure what this means, talk to FinOps.".format(request.fundRequestId))
      throw e //Escalate
  }
}

/**
 * Both methods forward to target without wrapping, so responses and exceptions pass through
 * exactly as the chosen client produces them.
 */
trait DelegatingLinkPointAPIClient extends LinkPointAPIClient with Overridable[LinkPointAPIClient] {
  def authorizeCard(request: LinkPointAuthRequest): LinkPointResponse = target.authorizeCard(request)

  def chargeCard(request: LinkPointPurchaseRequest): LinkPointResponse = target.chargeCard(request)
}

trait LinkPointAPIClient {
  def authorizeCard(request: LinkPointAuthRequest): LinkPointResponse

  def chargeCard(request: LinkPointPurchaseRequest): LinkPointResponse
}

object LinkPointAPIClient extends DelegatingLinkPointAPIClient with Logging {
  /**
   * Each call builds a new client and, with the flag off, logs the warning again.
   */
  def original: LinkPointAPIClient = {
    if (CoreConfig.firstDataEnabled) {
      new LiveLinkPointAPIClient
    } else {
      warn("paymentcards.firstdata.enabled = false.  USING TEST PAYMENT GATEWAY.  If you would like to use the real LinkPoint API with live transactions, set paymentcards.firstdata.enabled = true in loyal3.properties")
      new TestableLinkPointAPIClient
    }
  }
}
