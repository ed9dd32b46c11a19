package com.meltatia.pubsub

/**
 * <p>
 * To identify the source of a message once it has been received.
 * </p>
 */
trait IdentifiableNode {
  /**
   * <p>
   * Returns a unique identifier for this node. 
   * </p>
   */
  def nodeId: String = {
    "%s:%s".format(this.getClass.getCanonicalName, this.hashCode)
  }

}



// vim: set ts=4 sw=4 et:
