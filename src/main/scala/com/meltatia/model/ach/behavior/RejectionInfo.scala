package com.meltatia.model.ach.behavior

/**
 * Carries the response code that is recorded on a rejected fund request.
 */
case class RejectionInfo(responseCode: String)
