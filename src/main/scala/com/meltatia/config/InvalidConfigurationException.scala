package com.meltatia.config

/**
 * Exception thrown when an invalid setting exists in a properties file
 */
class InvalidConfigurationException(
  /* String representation of the Error that has occurred */
  val message: String
) extends Exception(message)
