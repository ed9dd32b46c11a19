/*
 * Maps a user's employer details to the employers table. The name and address columns go through
 * EncryptedFieldUserType, while occupation stays a plain string. Each row links to one User
 * through user_id.
 */
package com.meltatia.model.user

import javax.persistence._
import org.hibernate.annotations.Type
import com.meltatia.model.hibernate.{Crud, EncryptedField}
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended

object Employer extends Crud[Employer]

@Entity
@Table(name="employers")
class Employer extends LObjectExtended {
  @BeanProperty
  @Column(name="occupation")
  var occupation: String = _

  /**
   * Hibernate converts this column with the custom EncryptedFieldUserType, and the same type is
   * used for address, city, state and zip.
   */
  @BeanProperty
  @Column(name="employer_name")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  var name: EncryptedField = _

  @BeanProperty
  @Column(name="address")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  var address: EncryptedField = _

  @BeanProperty
  @Column(name="city")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  var city: EncryptedField = _

  @BeanProperty
  @Column(name="state")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  var state: EncryptedField = _

  @BeanProperty
  @Column(name="zip")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  var zip: EncryptedField = _

  /**
   * A many-to-one link, so several employers may point at one user; the User is fetched lazily, on
   * first access.
   */
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "user_id")
  var user: User = _

}
