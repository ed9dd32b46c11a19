/*
 * Maps one row of white_listed_emails, pairing an offer id with an email address; the companion
 * object gets persistence from Crud.
 */
package com.meltatia.model.offer

import javax.persistence._
import com.meltatia.model._
import com.meltatia.model.hibernate.Crud
import scala.collection.JavaConversions._
import scala.beans.BeanProperty

@Entity
@Table(name="white_listed_emails")
class WhitelistedEmail extends LObjectExtended {

  @Column(name="offer_id")
  @BeanProperty var offerId: String = null

  @BeanProperty var email: String = null

}

object WhitelistedEmail extends Crud[WhitelistedEmail]
