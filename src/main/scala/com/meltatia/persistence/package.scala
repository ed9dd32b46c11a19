package com.meltatia

package object persistence {
  /**
   * The id of a persisted T; ids are strings (see IdFactory.generateId).
   */
  type Id[T] = String
}
