/*
 * Unchecked exception whose message defaults to an insufficient-funds text.
 */
package com.meltatia.model.user.behavior

class InsufficientFundsException(gripe: String = "insufficient funds available") extends RuntimeException(gripe)
