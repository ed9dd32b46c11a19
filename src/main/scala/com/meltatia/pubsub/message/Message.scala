/*
 * Common supertype for messages; each one exposes a string id.
 */
package com.meltatia.pubsub.message

trait Message {
    def id : String
}
