package com.meltatia.queue.akka

import akka.actor.Actor._
import akka.routing._
import com.meltatia.config.{HostAndPort, CoreConfig}
import akka.actor.ActorRef
import org.joda.time.DateTime
import com.meltatia.queue.MessageQueue
import com.meltatia.queue.message.MDMessage

object AkkaMessageQueue extends MessageQueue {

  //remote dispatchers are indexed by the "other-side's" host/port
  val DEFAULT = "default"

  val actors: List[ActorRef] = (CoreConfig.queueClientReceiverAddresses map {
    address: HostAndPort =>
      remote.actorFor(DEFAULT, address.host, address.port)
  }).toList

  /**
   * Messages rotate round-robin over the receivers in configured order; lazy, so the router is
   * built on first send.
   */
  lazy val balancingActor: ActorRef = Routing.loadBalancerActor(new CyclicIterator[ActorRef](actors))

  /**
   * Blocks for the reply; the cast is unchecked.
   */
  def request[T](message: MDMessage): T = {
    (balancingActor ? message).get.asInstanceOf[T]
  }

  def enqueue(message: MDMessage, scheduledAt: Option[DateTime]) {
    balancingActor ! message
  }
}
