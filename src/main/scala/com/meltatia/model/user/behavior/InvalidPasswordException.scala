package com.meltatia.model.user.behavior

/**
 * Encapsulates a situation where an invalid password is entered by the user.
 */
class InvalidPasswordException extends RuntimeException
