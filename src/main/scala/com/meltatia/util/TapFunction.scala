package com.meltatia.util

/** Imported by Predefs and SalatDateTime; they call none of its members. */
object TapFunction
