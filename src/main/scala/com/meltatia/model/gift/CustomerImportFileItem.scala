/*
 * JPA entity for one person's row in an import file: name, email, identification number and postal
 * address, all nullable strings.
 */
package com.meltatia.model.gift

import javax.persistence._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended
import scala.beans.BeanProperty

object CustomerImportFileItem extends Crud[CustomerImportFileItem] {}

@Entity
@Table(name = "customer_import_file_items")
class CustomerImportFileItem extends LObjectExtended {
  @BeanProperty
  @Column(name = "address1")
  var address1: String = null

  @BeanProperty
  @Column(name = "address2")
  var address2: String = null

  @BeanProperty
  @Column(name = "city")
  var city: String = null

  @BeanProperty
  @Column(name = "state")
  var state: String = null

  @BeanProperty
  @Column(name = "zip")
  var zip: String = null

  @BeanProperty
  @Column(name = "identification_number")
  var identificationNumber: String = null

  @BeanProperty
  @Column(name = "email")
  var email: String = null

  @BeanProperty
  @Column(name = "first_name")
  var firstName: String = null

  @BeanProperty
  @Column(name = "last_name")
  var lastName: String = null

  /**
   * This is the owning side of the file-to-items relation, so setting it writes
   * customer_import_file_id.
   */
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "customer_import_file_id")
  var customerImportFile: CustomerImportFile = null

  /**
   * Joins on this item's own id column and never writes it, so it loads the token sharing this
   * item's primary key. Only REFRESH cascades.
   */
  @BeanProperty
  @OneToOne(fetch = FetchType.LAZY, cascade = Array(CascadeType.REFRESH))
  @JoinColumn(name = "id", insertable = false, updatable = false)
  var giftRedemptionToken: GiftRedemptionToken = null
}
