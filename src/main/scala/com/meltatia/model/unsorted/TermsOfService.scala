/*
 * Maps a row of terms_of_services holding the agreement text and its revision number, with the
 * companion object extending Crud.
 */
package com.meltatia.model.unsorted

import javax.persistence.{Entity,Table,Column}
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObject
import scala.beans.BeanProperty

@Entity
@Table(name = "terms_of_services")
class TermsOfService extends LObject {
  @Column(name = "text")
  @BeanProperty
  var text: String = null
  
  @Column(name = "revision")
  @BeanProperty
  var revision: Int = 0
}

object TermsOfService extends Crud[TermsOfService]
