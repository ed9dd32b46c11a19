/*
 * Redis-backed flag for halting card payments: stop sets the key and start deletes it.
 */
package com.meltatia.model.paymentcards.behavior

import com.meltatia.store.RedisStore

object PaymentCardStopButton {
  val REDIS_KEY = "StopAllCreditCardPayments"
  val REDIS_VALUE = "true"

  def stop {
    RedisStore.put(REDIS_KEY, REDIS_VALUE)
  }
  
  def start {
    RedisStore.delete(REDIS_KEY)
  }
  
  def isStopped: Boolean = {
    // Any value under the key counts as stopped, not only REDIS_VALUE.
    RedisStore.get(REDIS_KEY) match {
      case Some(v) => {
        true
      }
      case None => false
    }
  }

}
