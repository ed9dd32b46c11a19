/*
 * Names the control channels for adding, updating, opening, closing, removing and cancelling
 * events and for setting the flow rate; the companion object exposes them without mixing in the
 * trait.
 */
package com.meltatia.baldur.events

import com.meltatia.config.CoreConfig

/**
 * Channels for interacting with the Baldur Event Manager.
 */
trait EventUpdateChannels {
  val ADD_EVENT    = "l3.baldur.control.add_event"
  val UPDATE_EVENT = "l3.baldur.control.update_event"
  val OPEN_EVENT   = "l3.baldur.control.open_event"
  val CLOSE_EVENT  = "l3.baldur.control.close_event"
  val REMOVE_EVENT = "l3.baldur.control.remove_event"
  val SET_FLOW_RATE = "l3.baldur.control.set_flow_rate"
  val CANCEL_EVENT = "l3.baldur.control.cancel_event"
  /**
   * Wildcard pattern made of the configured control base followed by ".*".
   */
  val subscriptionChannels = CoreConfig.baldurControlMsgBase + ".*"
}

object EventUpdateChannels extends EventUpdateChannels
