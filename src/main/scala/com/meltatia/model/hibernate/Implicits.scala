package com.meltatia.model.hibernate

/** Imported by VerifyEmailAction, which calls none of its members. */
object Implicits
