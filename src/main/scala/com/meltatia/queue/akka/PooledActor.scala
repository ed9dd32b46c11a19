/*
 * Forwards every message, keeping its original sender, to a smallest-mailbox pool of
 * AkkaRemoteActor workers sized from configuration.
 */
package com.meltatia.queue.akka

import akka.actor.SupervisorStrategy._
import akka.routing._
import akka.actor.{AllForOneStrategy, Props}
import scala.concurrent.duration._
import akka.actor.Actor
import com.meltatia.config.CoreConfig
import com.meltatia.util.logging.Logging

class PooledActor extends Actor
with Logging {
  /**
   * One exception restarts all workers together. A second exception within the same second stops
   * them all.
   */
  val faultHandler = AllForOneStrategy(1, 1000 millis) { case _: Exception => Restart }
  val pool = context.actorOf(SmallestMailboxPool(limit, supervisorStrategy = faultHandler).props(instance()))
  def receive = { case m => pool forward m }

  // creates a new pooled worker
  def instance() = Props(new AkkaRemoteActor)

  def limit = CoreConfig.queueWorkerPoolSize

  def selectionCount = 1
  def partialFill = true
}
