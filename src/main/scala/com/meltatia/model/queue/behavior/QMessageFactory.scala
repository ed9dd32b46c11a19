/*
 * Builds queue messages tied to a process reloaded by its id. Only the MDMessage path marks the
 * message created and saves it; createQMessage returns it unsaved.
 */
package com.meltatia.model.queue.behavior

import com.meltatia.model.enums._
import com.meltatia.queue.message.MDMessage
import com.meltatia.model.queue.{QMessage, QProcess}

trait QMessageFactory {

  def createQMessage(process:QProcess) = {
    val actual =  QProcess.find(process.id).get
    val message =  new QMessage
    message.process = actual
    message
  }

  def createQMessageFromMDMessage(process:QProcess, mdmsg:MDMessage, generateId:Boolean = false):QMessage = {
    // The process is fetched again by id rather than used as passed in.
    val actual = QProcess.find(process.id).get
    val qmsg = mdmsg.toMessage(generateId)
    qmsg.process = actual
    qmsg.state = MessageState.created
    qmsg.save
    qmsg
  }
}
