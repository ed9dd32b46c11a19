package com.meltatia.queue.camel

import routes.{BasicRoutes, AuditRoutes, PaymentServicesRoutes, CamelCoreServicesRoutes}
import org.apache.camel.{ProducerTemplate, CamelContext}
import org.springframework.context.support.ClassPathXmlApplicationContext
import org.apache.camel.builder.RouteBuilder
import org.springframework.context.ApplicationContext
import com.meltatia.queue.message.MDMessage
import com.meltatia.queue.MessageQueue

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
/**
  * This class provides a simple interface to enqueue messages in Camel
  */

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
object Camel extends Camel
    with AuditRoutes
    with BasicRoutes
    with CamelCoreServicesRoutes
    with PaymentServicesRoutes
{
}

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
class Camel(applicationContext : ApplicationContext = new ClassPathXmlApplicationContext("esb.xml"))
    extends MessageQueue {

    private[this] val springContext: ApplicationContext = applicationContext
    /**
     * Construction fails if the Spring context has no bean named "camel", or if that bean is not a
     * CamelContext.
     */
    private[this] val camelContext: CamelContext = springContext.getBean("camel").asInstanceOf[CamelContext]
    /**
     * One producer template is created per instance and reused by every request and enqueue.
     */
    private[this] val producer: ProducerTemplate = camelContext.createProducerTemplate()

def addRoutes(builder: RouteBuilder) {camelContext.addRoutes(builder)}

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
      * Send a message to Camel and wait for a response.
      */
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    def request[T](message: MDMessage): T = {
        //  Force InOut on seda endpoints
        val endPoint: String = if (message.camelEndPoint.startsWith("seda:")) {
            // This makes the seda producer wait for a reply, and timeout=0 turns off seda's wait
            // limit, so the caller can block indefinitely.
            message.camelEndPoint + "?exchangePattern=InOut&timeout=0"
        } else {
            message.camelEndPoint
        }
        // The cast is unchecked because of erasure, so a wrong T only fails where the caller uses
        // the result.
        producer.requestBody(endPoint, message.toJson).asInstanceOf[T]
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
      * Send a message to Camel asynchronously.
      */
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    def enqueue(message: MDMessage, scheduledAt: Option[org.joda.time.DateTime]) {
        // The returned future is dropped, so send failures never reach the caller.
        producer.asyncSendBody(message.camelEndPoint, message.toJson)
    }
}
