package com.meltatia.queue.message

/**
 * An message initiated by an organization
 *
 */

trait OrgMessage extends MDMessage{self =>
  /**
   * None means the message carries no organization.
   */
  def orgId: Option[String]
}
