/*
 * Maps a named lock row holding when it was taken and an optional version number, with the
 * companion object supplying the Crud operations.
 */
package com.meltatia.model.job

import org.hibernate.annotations.Type
import javax.persistence._
import scala.beans.BeanProperty
import org.joda.time.DateTime
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "cron_locks")
class CronLock extends LObjectExtended {

  @Column(name = "name")
  @BeanProperty
  var name: String = null

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "locked_at")
  @BeanProperty
  var lockedAt: DateTime = null

  /**
   * Stays None until assigned and is stored through an optional-long column type.
   */
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @Column(name = "lock_version")
  @BeanProperty
  var lockVersion: Option[Long] = None

}

object CronLock extends Crud[CronLock]
