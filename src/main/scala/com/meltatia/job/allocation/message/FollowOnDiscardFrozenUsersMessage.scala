/*
 * Message carrying OptOutCounts with optional org and pid, sent to the
 * follow_on_discard_frozen_users SEDA endpoint and flagged reliable.
 */
package com.meltatia.job.allocation.message

import com.meltatia.queue.message.OrgMessage
import com.meltatia.util.IdFactory
import com.meltatia.queue.camel.consumer.allocation.ipo.OptOutCounts

case class FollowOnDiscardFrozenUsersMessage(
    counts: OptOutCounts, orgId: Option[String], pid: Option[String] = None,
    id: String = IdFactory.generateId()) extends OrgMessage {
  def camelEndPoint: String = "seda:follow_on_discard_frozen_users"
  def reliable: Boolean = true
}
