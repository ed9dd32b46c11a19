/*
 * Wraps an Apache Camel context taken from the Spring context in esb.xml so that messages can be
 * sent to named endpoints, either waiting for a reply or without waiting. The object defines
 * routes that link seda and direct endpoints to beans by name, and registers them with that
 * context as its body runs. The class owns the context and one producer template, which request
 * and enqueue share. Both methods send the message's JSON to the endpoint the message names.
 */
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
object Camel extends Camel(new ClassPathXmlApplicationContext("esb.xml"))
    with AuditRoutes
    with BasicRoutes
    with CamelCoreServicesRoutes
    with PaymentServicesRoutes
{
    // Each route hands the message body (the message's JSON) to a consumer bean of esb.xml.
    val auditService: RouteBuilder = new RouteBuilder {
        // A seda endpoint queues the exchange and processes it on a separate consumer thread, so
        // the sender does not wait unless the exchange is InOut, as request forces.
        def configure() {
            // Both audit methods run in sequence on the same exchange, the audit log first and
            // then Redis.
            from("seda:audit").beanRef("auditServices", "logToAuditLog").beanRef("auditServices", "logToRedis")
        }
    }

    val echoService: RouteBuilder = new RouteBuilder {
        def configure() {
            // A direct endpoint runs the bean in the caller's thread, so request on direct:echo
            // gets the bean's result back without any endpoint options.
            from("direct:echo").beanRef("basicServices", "echo")
        }
    }

    val loggingService: RouteBuilder = new RouteBuilder {
        def configure() {
            // There is one direct endpoint per log level, each mapped to the basicServices method
            // of the same name; the endpoint a message names picks its level.
            from("direct:log_info").beanRef("basicServices", "log_info")
            from("direct:log_warn").beanRef("basicServices", "log_warn")
            from("direct:log_error").beanRef("basicServices", "log_error")
            from("direct:log_debug").beanRef("basicServices", "log_debug")
        }
    }

    val coreServicesRoutes: RouteBuilder = new RouteBuilder {
        // Every endpoint here is a seda queue bound to the run method of a bean looked up by name,
        // so the endpoint string in a message decides which job runs.
        def configure() {
            // scheduled core service jobs
            from("seda:funding").beanRef("fundingServiceJob", "run")
            from("seda:process_credit_cards").beanRef("creditCardProcessingJob", "run")
            from("seda:settle_credit_cards").beanRef("settleCreditCardJob", "run")
            from("seda:create_monthly_buys").beanRef("createMonthlyBuysJob", "run")
            from("seda:create_csop_trade").beanRef("createCsopTradeJob", "run")
            from("seda:buy_order_settlement").beanRef("buyOrderSettlementJob", "run")
            from("seda:sell_order_settlement").beanRef("sellOrderSettlementJob", "run")
            from("seda:cash_withdraw_completion").beanRef("cashWithdrawCompletionJob", "run")
            from("seda:ipo_offer_state_monitor").beanRef("ipoOfferStateMonitorJob", "run")
            // multi step processes (their steps are set in esb.xml)
            from("seda:ipo_allocation_preprocess").beanRef("ipoAllocationPreprocess", "run")
            from("seda:ipo_allocation_calculate").beanRef("ipoAllocationCalculate", "run")
            from("seda:ipo_allocation_process").beanRef("ipoAllocationProcess", "run")
            from("seda:cancel_offer_process").beanRef("cancelOfferProcess", "run")
            // the steps
            from("seda:handle_ipo_discard").beanRef("handleIpoDiscard", "run")
            from("seda:handle_ipo_opt_out").beanRef("handleIpoOptOut", "run")
            from("seda:ipo_discard_frozen_users").beanRef("ipoDiscardFrozenUsers", "run")
            from("seda:share_allocation").beanRef("shareAllocation", "run")
            from("seda:split_allocation").beanRef("splitAllocation", "run")
            from("seda:trade_info_creator").beanRef("tradeInfoCreator", "run")
            from("seda:allocate_map").beanRef("allocateMap", "run")
            from("seda:allocate").beanRef("allocate", "run")
            from("seda:finalize_trade_info").beanRef("finalizeTradeInfo", "run")
            from("seda:mark_transactions_effective").beanRef("markTransactionsEffective", "run")
            from("seda:active_allocation_plans").beanRef("activateAllocationPlans", "run")
            from("seda:final_ipo_allocation_step").beanRef("finalIpoAllocationStep", "run")
            from("seda:handle_offer_cancellation").beanRef("handleOfferCancellation", "run")
        }
    }

    val paymentServices: RouteBuilder = new RouteBuilder {
        def configure() {
            // Card charges go through a seda queue, so enqueue returns before the charge runs,
            // while request waits for the paymentServices result.
            from("seda:charge_payment_card").beanRef("paymentServices", "chargePaymentCard")
        }
    }

    // Registration comes after the vals above because statements in an object body run in order;
    // moved earlier, these calls would pass null builders.
    addRoutes(auditService)
    addRoutes(echoService)
    addRoutes(loggingService)
    addRoutes(coreServicesRoutes)
    addRoutes(paymentServices)
}

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
class Camel(applicationContext : ApplicationContext = new ClassPathXmlApplicationContext("esb.xml"))
    extends MessageQueue {

    /**
     * The default argument loads esb.xml from the classpath, but callers can pass their own
     * context.
     */
    private[this] val springContext: ApplicationContext = applicationContext
    /**
     * Fails at construction with a ClassCastException if the bean named camel is not a
     * CamelContext, and Spring throws if no such bean exists.
     */
    private[this] val camelContext: CamelContext = springContext.getBean("camel").asInstanceOf[CamelContext]
    /**
     * Built once and reused by every request and enqueue call.
     */
    private[this] val producer: ProducerTemplate = camelContext.createProducerTemplate()

/**
 * Each builder's configure runs when it is added to the context, which creates its routes.
 */
def addRoutes(builder: RouteBuilder) {camelContext.addRoutes(builder)}

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
      * Send a message to Camel and wait for a response.
      */
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    def request[T](message: MDMessage): T = {
        //  Force InOut on seda endpoints
        val endPoint: String = if (message.camelEndPoint.startsWith("seda:")) {
            message.camelEndPoint + "?exchangePattern=InOut&timeout=0"
        } else {
            message.camelEndPoint
        }
        // The reply body is cast to T unchecked because T is erased, so a wrong T surfaces as a
        // ClassCastException where the caller uses the value, not here.
        producer.requestBody(endPoint, message.toJson).asInstanceOf[T]
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
      * Send a message to Camel asynchronously.
      */
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    def enqueue(message: MDMessage, scheduledAt: Option[org.joda.time.DateTime]) {
        // asyncSendBody returns a Future that is not kept, so the call returns without waiting for
        // the route to accept or run the message.
        producer.asyncSendBody(message.camelEndPoint, message.toJson)
    }
}
