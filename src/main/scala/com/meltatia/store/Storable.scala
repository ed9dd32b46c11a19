/*
 * Declares Storable, an empty trait with no members that types can mix in.
 */
package com.meltatia.store

trait Storable
