package com.meltatia.queue.akka

import akka.actor.Actor._
import akka.routing._
import akka.config.Supervision._
import akka.actor.Actor
import com.meltatia.config.CoreConfig
import com.meltatia.util.logging.Logging
import akka.japi.Creator

class PooledActor extends Actor
with DefaultActorPool
with SmallestMailboxSelector
with FixedCapacityStrategy with Logging {
  // Any worker exception restarts all workers, at most once per 1000 ms.
  self.faultHandler = AllForOneStrategy(List(classOf[Exception]), 1, 1000)
  protected def receive = _route

  // creates a new pooled worker
  def instance() = actorOf(new Creator[Actor] {
    def create = new AkkaRemoteActor
  })

  def limit = CoreConfig.queueWorkerPoolSize

  /**
   * Each message goes to one worker, the one with the fewest queued messages.
   */
  def selectionCount = 1
  def partialFill = true
}
