/*
 * Unchecked exception whose message defaults to an insufficient-shares text.
 */
package com.meltatia.model.user.behavior

class InsufficientSharesException(message: String = "insufficient shares available") extends RuntimeException(message)
