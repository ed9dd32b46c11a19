/*
 * Marker trait that bounds which case classes ParseableEventUpdate can parse and return.
 */
package com.meltatia.baldur.events

trait EventUpdateMessage
