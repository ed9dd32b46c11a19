/*
 * Maps rows of the contacts table to a JPA entity with name, email, subject, question and referer
 * text, plus lazily fetched links to a user and an offer.
 */
package com.meltatia.model.unsorted

import javax.persistence._
import com.meltatia.model._
import scala.beans.BeanProperty
import com.meltatia.model.user.User
import com.meltatia.model.offer.Offer
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "contacts")
class Contact extends LObjectExtended {

  @Column(name = "name")
  @BeanProperty var name: String = _

  @Column(name = "email")
  @BeanProperty var email: String = _

  @Column(name = "subject")
  @BeanProperty var subject: String = _

  @Lob
  @Column(name = "question")
  @BeanProperty var question: String = _

  @Column(name = "referer")
  @BeanProperty var referer: String = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "user_id")
  @BeanProperty var user: User = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "offer_id")
  @BeanProperty var offer: Offer = _

}

object Contact extends Crud[Contact]
