/*
 * Maps bank records from bank_infos, each column exposed as a bean property, with Crud supplying
 * lookup and persistence.
 */
package com.meltatia.model.unsorted
import javax.persistence.{Column, Lob, Table, Entity}
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "bank_infos")
class BankInfo extends LObjectExtended {

  @Column(name = "routing_number") @BeanProperty var routingNumber : String = _
  @Column(name = "name") @BeanProperty var name :String = _
  @Column(name = "lyons_id") @BeanProperty var lyonsId : String = _
  @Column(name = "city") @BeanProperty var city :String = _
  @Column(name = "state") @BeanProperty var state :String = _
  @Column(name = "zip") @BeanProperty var zip :String = _
  @Column(name = "phone") @BeanProperty var phone :String = _
  /**
   * Stored as a large object, so the xml text is not limited to an ordinary column length.
   */
  @Lob @Column(name = "xml") @BeanProperty var xml :String = _
}

object BankInfo extends Crud[BankInfo] {

}
