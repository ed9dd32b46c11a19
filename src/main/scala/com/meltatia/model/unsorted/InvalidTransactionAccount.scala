/*
 * Unchecked exception whose message is the supplied gripe string.
 */
package com.meltatia.model.unsorted

class InvalidTransactionAccount(gripe: String) extends RuntimeException(gripe)
