/*
 * Holds the relative URL paths for the Experian waiting, failure and edit pages.
 */
package com.meltatia.config

import com.meltatia.util.logging.Logging

trait ExperianConstants extends Logging{
  // Experian url
  val experianWaitingURL = "/experian/waiting"
  val experianFailURL = "/experian/fail"
  val experianEditURL = "/experian/edit"
}
