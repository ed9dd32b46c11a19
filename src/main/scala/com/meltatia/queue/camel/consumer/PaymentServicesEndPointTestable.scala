/*
 * Live endpoint whose card charge runs inside LinkPointAPIClient.withOverride with a
 * TestableLinkPointAPIClient; the batch jobs are inherited unchanged.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.services.paymentcards.{LinkPointAPIClient,TestableLinkPointAPIClient}

class PaymentServicesEndPointTestable extends PaymentServicesEndPointLive {
  override def chargePaymentCard(contents:String) = 
    LinkPointAPIClient.withOverride(new TestableLinkPointAPIClient) {
      super.chargePaymentCard(contents)
    }
}
