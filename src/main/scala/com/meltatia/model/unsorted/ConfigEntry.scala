/*
 * Maps a mutable JPA entity holding name and value strings onto the config_entries table, with a
 * Crud companion.
 */
package com.meltatia.model.unsorted

import com.meltatia.model.hibernate.Crud
import scala.beans.BeanProperty
import javax.persistence._
import com.meltatia.model.LObjectExtended

//mutable. 
@Entity
@Table(name = "config_entries")
class ConfigEntry extends LObjectExtended {
 
  @BeanProperty var name:String = null
  @BeanProperty var value:String = null
  
}

object ConfigEntry extends Crud[ConfigEntry]
