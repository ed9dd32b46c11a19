/*
 * Carries an org's opt-out counts to an asynchronous SEDA Camel queue, flagged reliable.
 */
package com.meltatia.job.allocation.message

import com.meltatia.queue.camel.consumer.allocation.ipo.OptOutCounts
import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.IdFactory

/**
 * Omitting id draws a fresh one; copy keeps it.
 */
case class IpoDiscardFrozenUsersMessage(
  counts: OptOutCounts,
  orgId: Option[String],
  pid: Option[String] = None,
  id: String = IdFactory.generateId
) extends OrgMessage {
  def reliable = true

  def camelEndPoint = "seda:ipo_discard_frozen_users"
}
