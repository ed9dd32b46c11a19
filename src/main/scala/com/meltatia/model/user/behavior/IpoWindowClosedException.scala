/*
 * Thrown when an IPO reservation action falls outside the offer's pricing window.
 */
package com.meltatia.model.user.behavior

class IpoWindowClosedException extends RuntimeException
