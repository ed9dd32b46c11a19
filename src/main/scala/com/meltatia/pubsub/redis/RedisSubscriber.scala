/*
 * Keeps one Redis pub/sub subscription open for a SubscribeEvent's channel across dropped
 * connections. run blocks inside jedis.subscribe while Jedis calls onMessage back on that thread.
 * Each matching text is unmarshalled by the channel and passed to event.receive. After a
 * connection failure, run disconnects, retries connect after a random delay until it succeeds,
 * then subscribes again.
 */
package com.meltatia.pubsub.redis

import java.security.SecureRandom
import redis.clients.jedis.{JedisPubSub, Jedis}
import redis.clients.jedis.exceptions.JedisConnectionException
import com.meltatia.pubsub.event.SubscribeEvent
import com.meltatia.util.logging.Logging
import net.liftweb.util.Helpers._

case class RedisSubscriber(host: String, port: Int, event: SubscribeEvent) extends JedisPubSub with Runnable with Logging {

	/**
	 * Created once and reused by every reconnect attempt, so the same client carries each new
	 * subscription.
	 */
	private val jedis: Jedis = new Jedis(host, port)
	/**
	 * Randomizes the reconnect delay so subscribers dropped together do not all retry at the same
	 * moment.
	 */
	private val random = new SecureRandom

	def run() {

		// Only connection failures are caught here; exceptions from unmarshall or event.receive
		// are logged in onMessage and do not end run.
		while (true) {
			try {

				debug("run#started - %s".format(event.toString))
				// Blocks until the subscription ends or the connection fails; messages arrive
				// through onMessage meanwhile.
				jedis.subscribe(this, event.channel.name)

			} catch {
				case ex: JedisConnectionException =>
					warn("lost connection to redis: %s".format(ex.getMessage), ex)
			} finally {
				debug("run#finished - %s".format(event.toString))
				// Disconnecting in every case leaves the client disconnected, so the reconnect
				// loop below runs before the next subscribe.
				jedis.disconnect()
			}

			while (!jedis.isConnected) {

				// wait 15 to 24 seconds before each reconnect attempt
				val delay = 15.seconds + random.nextInt(10).seconds
				info("attempting to reconnect to redis in %s seconds".format(delay))
				Thread.sleep(delay)

				try {

					jedis.connect()
					info("connected to redis")

				} catch {
					case ex: JedisConnectionException =>
						warn("unable to connect to redis: %s".format(ex.getMessage), ex)
				}
			}
		}
	}

	def onPSubscribe(pattern: String, subscribedChannels: Int) {
		trace("onPSubscribe(%s, %d)".format(pattern, subscribedChannels))
	}

	def onPUnsubscribe(pattern: String, subscribedChannels: Int) {
		trace("onPUnsubscribe(%s, %d)".format(pattern, subscribedChannels))
	}

	def onUnsubscribe(channel: String, subscribedChannels: Int) {
		trace("onUnsubscribe(%s, %d)".format(channel, subscribedChannels))
	}

	def onSubscribe(channel: String, subscribedChannels: Int) {
		trace("onSubscribe(%s, %d)".format(channel, subscribedChannels))
	}

	def onPMessage(pattern: String, channel: String, text: String) {
		trace("onPMessage(%s, %s)".format(channel, text))
	}

	def onMessage(channel: String, text: String) {

		trace("onMessage(%s, %s)".format(channel, text))

		// Texts from any other channel are dropped without being unmarshalled.
		if (event.channel.name == channel) {
			try {
				val message = event.channel.unmarshall(text)
				event.receive(event.channel, message)
			} catch {
				case ex: Exception =>
					warn("unable to handle message on %s: %s".format(channel, ex.getMessage), ex)
			}
		}
	}
}
