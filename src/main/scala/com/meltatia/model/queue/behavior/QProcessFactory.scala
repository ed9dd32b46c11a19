/*
 * Creates and saves a queued process of the given type and endpoint, owned by an organization
 * looked up by id.
 */
package com.meltatia.model.queue.behavior

import com.meltatia.model.enums._
import com.meltatia.model.organization.Organization
import com.meltatia.model.queue.QProcess
import com.meltatia.util.logging.Logging

trait QProcessFactory extends Logging {

  def setupProcess(organizationId:String, processType: QProcessType, endPoint:String):QProcess = {
    // The process is only built and saved once this organization lookup has returned.
    val organization = Organization.find(organizationId).get
    val process = new QProcess
    process.state = QProcessState.queued
    process.processType = processType
    process.endPoint = endPoint
    process.organization = organization
    process.save
    process
  }
}
