package com.meltatia.mail

import com.meltatia.model.hibernate.Hibernate
import com.meltatia.queue.Worker
import com.meltatia.queue.message.bulkmail.BulkMail
import com.meltatia.queue.message.MDMessage

/**
 * Fans out a BulkMail request into individual SendMail messages,
 * one per user returned by the request's query.
 */
case class BulkMailWorker() extends Worker {

  override def accept(message: MDMessage) = { message.isInstanceOf[BulkMail] }

  override def processMessage(message: MDMessage): List[MDMessage] = {
    val bulk = message.asInstanceOf[BulkMail]

    // The query and the per-user name and email fetches all run inside one read-only transaction.
    Hibernate.txReadOnly {
      val users = bulk.query()

      // map each normal user into a send mail event
      users.map { user =>
        // A "name" key from templateParams is replaced below, because + overwrites an existing
        // key.
        val params = bulk.templateParams(user)
        val name = user.fetchFullName
        val emailAddress = user.fetchPrimaryEmailAddress
        // include the users name into the context propery bag
        bulk.mailMessage(name, user.id, emailAddress, params + ("name" -> name))
      }
    }
  }
}
