package com.meltatia.pubsub

import com.meltatia.util.logging.Logging

import java.security.SecureRandom
import java.util.concurrent.{ ArrayBlockingQueue, BlockingQueue }

import com.meltatia.pubsub.event.ConnectEvent
import com.meltatia.pubsub.event.MessagingEvent

/**
 * <p>
 * Queue up messages for later broker connectivity.
 * </p>
 */
trait MessageQueue extends Runnable with Logging {
  private val QUEUE_DEPTH = 1000
  /**
   * 1000 / 4 = 250, so a broker's queue is reported once it holds more than 250 events.
   */
  private val WARN_THRESHOLD: Long = QUEUE_DEPTH / 4
  private val random = new SecureRandom

  // Timeout before retrying to connect to the broker.
  def timeout: Long = 7500

  // Add randomness to the broker connect timeout.
  def jitter: Int = 5000

  /**
   * Starts as soon as the trait is initialised. As a daemon thread it does not keep the JVM
   * running.
   */
  val queueThread = {
    val queueThread = new Thread(this)
    queueThread.setDaemon(true)
    queueThread.setName("QueueingPubSub")
    queueThread.start
    queueThread
  }

  import java.util.{ HashMap, Map }
  private val messageQueue: Map[PubSub, BlockingQueue[MessagingEvent]] = { // thread safe
    java.util.Collections.synchronizedMap(new HashMap[PubSub, BlockingQueue[MessagingEvent]])
  }

  /**
   * Checked only between passes, so after shutdown the loop can still run one more pause and
   * drain.
   */
  @volatile private var finished = false

  /**
   * <p>
   * Loop until shut down, processing messages queued due to a loss of broker connectivity.
   * </p>
   */
  def run = while (!finished) {
    pause;
    messageQueue.synchronized {
      import scala.collection.JavaConversions._
      messageQueue.keySet.foreach({ broker =>
        warnIfMessageQueueBackedUp(broker)
        // A disconnected broker keeps its queued events and is only sent a ConnectEvent. Its queue
        // is drained on a later pass once it reports connected.
        if (broker.isConnected) {
          emptyMessagingQueue(broker)
        } else {
          // Broker was disconnected. Try to reconnect.
          broker ! ConnectEvent()
        }
      })
    }
  }

  /**
   * <p>
   * Non-blocking method that shuts down the messaging queue.
   * </p>
   */
  def shutdown = finished = true

  /**
   * <p>
   * Remove a broker from the message queue when it terminates.
   * </p>
   */
  def disconnect(broker: PubSub): Unit = synchronized {
    messageQueue.remove(broker)
  }

  def queue(broker: PubSub, event: MessagingEvent): Unit = {
    var blockingQueue: BlockingQueue[MessagingEvent] = null
    // Lookup and insert share one lock with disconnect, so concurrent first calls for a broker end
    // up with a single queue.
    synchronized {
      blockingQueue = messageQueue.get(broker)
      if (null == blockingQueue) {
        blockingQueue = new ArrayBlockingQueue[MessagingEvent](QUEUE_DEPTH)
        messageQueue.put(broker, blockingQueue)
      }
    }
    // add throws if the queue is full.
    blockingQueue.add(event)
  }

  /**
   * <p>
   * Pause before processing backup queues.
   * </p>
   */
  private def pause = {
    // Pause is timeout plus 0 to jitter-1 ms. With the defaults that is 7500 to 12499 ms. The
    // guard is needed because nextInt(0) throws.
    val pauseFor = timeout + (
      if (jitter > 0) {
        random.nextInt(jitter).asInstanceOf[Long]
      } else 0
    )
    Thread.sleep(pauseFor)
  }

  /**
   * <p>
   * Issue a warning in the log if the message queue holds more than
   * WARN_THRESHOLD messages.
   * </p>
   */
  private def warnIfMessageQueueBackedUp(broker: PubSub) = {
    val blockingQueue: BlockingQueue[MessagingEvent] = messageQueue.get(broker)
    if (blockingQueue.size > WARN_THRESHOLD) {
      warn("Broker message queue has %d queued message".format(blockingQueue.size))
    }
  }

  /**
   * <p>
   * Drain a broker queue, (re)sending each message to the broker.
   * </p>
   */
  private def emptyMessagingQueue(broker: PubSub) = {
    val blockingQueue: BlockingQueue[MessagingEvent] = messageQueue.get(broker)
    // Events queued while draining are also sent before the pass moves on.
    while (!blockingQueue.isEmpty) {
      val messagingEvent = blockingQueue.poll()
      broker ! messagingEvent
    }
  }

}

object MessageQueue extends MessageQueue
