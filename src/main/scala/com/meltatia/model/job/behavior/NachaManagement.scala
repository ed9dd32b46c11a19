package com.meltatia.model.job.behavior

import com.meltatia.model.job.SimpleAchBatch

/**
 * Both steps do nothing unless a mixing class overrides them.
 */
trait NachaManagement{
  protected def batch: SimpleAchBatch
  // no-op by default
  def generateNACHAFile() = {

  }
  // no-op by default
  def sendToODFI() = {

  }
}
