/*
 * Sends queue messages from a client actor system to remote receiver actors named "default", one
 * for each configured receiver address, through a round-robin group router. request blocks for up
 * to five seconds waiting for a reply and then casts it. enqueue sends without waiting, either at
 * once or after a delay.
 */
package com.meltatia.queue.akka

import akka.actor.{ActorSystem, Props}
import akka.routing._
import akka.pattern.ask
import akka.util.Timeout
import com.typesafe.config.{Config, ConfigFactory}
import scala.concurrent.Await
import scala.concurrent.duration._
import com.meltatia.config.{HostAndPort, CoreConfig}
import akka.actor.ActorRef
import org.joda.time.DateTime
import com.meltatia.queue.MessageQueue
import com.meltatia.queue.message.MDMessage

object AkkaMessageQueue extends MessageQueue {

  //remote dispatchers are indexed by the "other-side's" host/port
  val DEFAULT = "default"

  // name of the receiver's actor system, part of every remote actor path
  val SYSTEM = "core"

  // remoting settings of an actor system listening on host/port (port 0: any free port)
  def remoteConfig(host: String, port: Int): Config = ConfigFactory.parseString(
    "akka.actor.provider = \"akka.remote.RemoteActorRefProvider\"\n" +
    "akka.remote.netty.tcp.hostname = \"%s\"\nakka.remote.netty.tcp.port = %d".format(host, port)).withFallback(ConfigFactory.load())

  /**
   * The system binds to the sender address on port 0. It is lazy, but building the strict actors
   * list below starts it as soon as the object is first used.
   */
  lazy val system = ActorSystem(SYSTEM + "-client", remoteConfig(CoreConfig.queueSenderAddress, 0))

  implicit val timeout = Timeout(5 seconds)

  val actors: List[ActorRef] = (CoreConfig.queueClientReceiverAddresses map {
    address: HostAndPort =>
      system.actorFor("akka.tcp://%s@%s:%d/user/%s".format(SYSTEM, address.host, address.port, DEFAULT))
  }).toList

  /**
   * The group routes by path string and passes each message to the next receiver in turn.
   */
  lazy val balancingActor: ActorRef = system.actorOf(RoundRobinGroup(actors.map(_.path.toString)).props())

  def request[T](message: MDMessage): T = {
    // This throws a TimeoutException if no reply arrives within five seconds. The cast to T is
    // unchecked.
    Await.result(balancingActor ? message, timeout.duration).asInstanceOf[T]
  }

  def enqueue(message: MDMessage, scheduledAt: Option[DateTime]) {
    // A time 3000 ms ahead gives a delay of 3000, so the scheduler sends the message later. A past
    // or absent time gives zero or less and sends it at once.
    val delay = scheduledAt.map(_.getMillis - System.currentTimeMillis).getOrElse(0L)
    if (delay > 0) system.scheduler.scheduleOnce(delay.millis, balancingActor, message)(system.dispatcher)
    else balancingActor ! message
  }
}
