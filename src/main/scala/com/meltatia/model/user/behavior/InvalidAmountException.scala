package com.meltatia.model.user.behavior

/******************************************************************
  * EXCEPTIONS
  *****************************************************************/

/**
 * Encapsulates a situation where an invalid amount is requested,
 * such as a negative buy amount.
 */
class InvalidAmountException(gripe: String = "Invalid amount requested.") extends RuntimeException(gripe)
