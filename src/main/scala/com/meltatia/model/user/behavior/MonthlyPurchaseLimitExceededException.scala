package com.meltatia.model.user.behavior

/**
 * Encapsulates a situation where a user cannot complete a buy
 * because they would exceed their monthly purchase limit.
 */
class MonthlyPurchaseLimitExceededException(gripe: String) extends RuntimeException(gripe)
