package com.meltatia.auth

/**
 * Marker trait for authentication credentials.
 */
trait Credentials
