package com.meltatia.model.hibernate

/**
 * Maps a nullable long column to Option[Long]; database null becomes None.
 */
class PersistentLongOption
  extends Persistent[java.lang.Long, Option[Long]]
    with PersistentLongTrait
    with PersistentOptionImpl[java.lang.Long, Long]
