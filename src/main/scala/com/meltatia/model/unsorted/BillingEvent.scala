/*
 * Maps rows of billing_events to a Hibernate entity. Each row records an event string, admin
 * follow-up fields, an ACH rejection amount and time, and a raw code. The creator is a polymorphic
 * reference spread over two columns, and the fund request link loads lazily. Single-table
 * inheritance keys rows on the type column, and the companion object is the entity's Crud helper.
 */
package com.meltatia.model.unsorted

import scala.beans.BeanProperty
import org.hibernate.annotations.{Columns, Type => HibernateType}
import com.meltatia.model._
import javax.persistence._
import hibernate.{Crud, Polymorph}
import com.meltatia.util.Money
import org.joda.time.DateTime
import com.meltatia.model.ach.FundRequest

/**
 * Rows with type BillingEvent load as this class, and any subclass shares the table under another
 * value.
 */
@Entity
@Table(name = "billing_events")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("BillingEvent")
class BillingEvent() extends LObjectExtended() {

  @Column(name = "event")
  @BeanProperty
  var event: String = _

  @Column(name = "needs_admin_attention")
  @BeanProperty
  var needsAdminAttention: Boolean = _

  @Column(name = "ach_rejected_amount")
  @HibernateType(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty
  var achRejectedAmount: Option[Money] = None

  /**
   * Unlike the Option field above, this stays null until it is set.
   */
  @Column(name = "ach_rejected_at")
  @HibernateType(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty
  var achRejectedAt: DateTime = _

  @Column(name = "bank_name")
  @BeanProperty
  var bankName: String = _

  @Column(name = "admin_id")
  @BeanProperty
  var adminId: String = _

  @Column(name = "comment")
  @BeanProperty
  var comment: String = _

  @Column(name = "raw_code")
  @BeanProperty
  var rawCode: String = _

  @Column(name = "admin_initials")
  @BeanProperty
  var adminInitials: String = _

  @Column(name = "resolution")
  @BeanProperty
  var resolution: String = _

  // Stored as an id column and a type column so the creator can point at entities of different
  // classes, with PolymorphUserType doing the mapping.
  @HibernateType(`type` = "com.meltatia.model.hibernate.PolymorphUserType")
  @Columns(columns = Array[Column](
    new Column(name = "creator_id"),
    new Column(name = "creator_type")))
  @BeanProperty
  var creator: Polymorph = _

  // ManyToOne relationships

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name="fund_request_id")
  @BeanProperty
  var fundRequest: FundRequest = _
}
object BillingEvent extends Crud[BillingEvent]
