/*
 * Runs the receiving end of the Akka queue: start builds one remote actor system on the configured
 * receiver host and port, with a PooledActor under the default name, and shutdown stops it.
 * AkkaRemoteActor passes each MDMessage to Workers and puts any follow-up messages back on
 * MessageQueue.
 */
package com.meltatia.queue.akka

import com.meltatia.config.CoreConfig
import com.meltatia.queue.message.MDMessage
import com.meltatia.util.logging._
import akka.actor.{Actor, ActorSystem, Props}
import com.meltatia.queue.{Workers, MessageQueue}

object AkkaRemoteActor extends Logging
{
  /**
   * None while stopped; only start and shutdown assign it, so a second start is a no-op.
   */
  private var system: Option[ActorSystem] = None

  def start() {
    if (!isRunning)
    {

      val hostAndPort = CoreConfig.queueReceiverAddress

      system = Some(ActorSystem(AkkaMessageQueue.SYSTEM, AkkaMessageQueue.remoteConfig(hostAndPort.host, hostAndPort.port)))
      system.get.actorOf(Props[PooledActor], AkkaMessageQueue.DEFAULT)
    }
  }

  def isRunning = system.isDefined

  def shutdown() {
    info("shutting down AkkaRemoteActor")
    system foreach (_.shutdown())
    system = None
  }
}

class AkkaRemoteActor  extends Actor with Logging{

  info("starting AkkaRemoteActor %s".format(toString))

  def receive: PartialFunction[Any, Unit] = {
    case m: MDMessage => {
      val followupMessages = try {
        Workers.processMessage(m)
      } catch {
        // A failure becomes an empty follow-up list, so no exception escapes receive and nothing
        // is enqueued for this message.
        case t: Throwable => error("########  Akka actor received an exception from one of its remote actors!", t); Nil
      }
      MessageQueue.enqueueAll(followupMessages)
    }
  }

  override def postStop() = {
    error("############# Akka actor is stopped")
  }

  override def preRestart(reason: Throwable, message: Option[Any]) = {
    error("############# Akka actor is restarting due the reason:",  reason)
  }
}
