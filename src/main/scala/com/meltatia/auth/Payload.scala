/*
 * Marks a value as both storable and convertible to JSON.
 */
package com.meltatia.auth

import com.meltatia.store.Storable
import com.meltatia.util.Jsonable

trait Payload extends Storable with Jsonable
