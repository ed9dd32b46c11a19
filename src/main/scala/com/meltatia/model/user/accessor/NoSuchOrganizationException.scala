/*
 * Runtime exception carrying only a message; it takes no cause.
 */
package com.meltatia.model.user.accessor

class NoSuchOrganizationException(gripe: String) extends RuntimeException(gripe)
