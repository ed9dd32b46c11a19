/*
 * Unchecked exception whose message describes why authentication failed.
 */
package com.meltatia.auth

class AuthenticationException(gripe: String) extends RuntimeException(gripe)
