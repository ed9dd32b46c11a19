/*
 * Unchecked exception carrying only a message, raised for rejected cron expressions.
 */
package com.meltatia.model.cron

class InvalidCronExpressionException(gripe: String) extends RuntimeException(gripe) {}
