/*
 * Unchecked exception raised when an authorization expression denies access.
 */
package com.meltatia.action.interceptor

class UnauthorizedAccessException(gripe: String) extends RuntimeException(gripe)
