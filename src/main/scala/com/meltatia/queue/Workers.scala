/*
 * Dispatches each message to the first registered worker that accepts it; the Workers object is a
 * shared instance of this composite.
 */
package com.meltatia.queue

import com.meltatia.queue.message.MDMessage
import com.meltatia.util.logging.Logging

class Workers extends Worker with Logging {
  private var workers: List[Worker] = Nil

  def register(workersToRegister: Worker*) {
    synchronized {
      for (worker <- workersToRegister) {
        // Prepending means later registrations are tried first: register(a, b) makes b checked
        // before a.
        workers = worker :: workers
      }
    }
  }

  def accept(message: MDMessage): Boolean = {
    workers.find(_.accept(message)).isDefined
  }

  def processMessage(message: MDMessage): List[MDMessage] = {
    // Throws NoSuchElementException when no worker accepts the message, so check accept first.
    workers.find(_.accept(message)).get.processMessage(message)
  }

}

object Workers extends Workers
