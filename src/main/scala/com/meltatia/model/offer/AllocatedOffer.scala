/*
 * Stores the sign-up window, participant cap, state, settlement date and funding terms of a
 * primary stock purchase offer as a Hibernate entity, and leaves it to subclasses whether unfunded
 * invoices and suitability checks apply. The companion object's implicit conversions let any offer
 * be used as a management, alert or email object, each wrapped through proxy. It also looks offers
 * up by organization id.
 */
package com.meltatia.model.offer

import javax.persistence.{ EnumType, Enumerated, Column, Entity }
import org.joda.time.DateTime

import org.hibernate.annotations.{Type, Columns}
import org.hibernate.ObjectNotFoundException;

import com.meltatia.web.fieldtype.{Text}
import com.meltatia.util.Money
import com.meltatia.model.enums.IpoOfferState
import com.meltatia.model.hibernate.{ Crud, Hibernate, Polymorph }
import com.meltatia.model.offer.behavior.AllocatedOfferManagement
import com.meltatia.model.notices.{IpoOfferEmailManagement, AllocatedOfferAlertManagement}

import com.meltatia.action.ActionProxyFactory

import scala.beans.BeanProperty

/*
 * PRIMARY PUBLIC STOCK OFFERING 
 * This class depicts the terms and process that apply to primary stock purchases. 
 */

@Entity
abstract class AllocatedOffer extends Offer {

  type ReserveDto = com.meltatia.model.user.action.AllocatedReserveDto

  @Text
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "signup_opens_at")
  @BeanProperty
  var signupOpensAt: DateTime = null

  @Text
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "signup_closes_at")
  @BeanProperty
  var signupClosesAt: DateTime = null

  @Text
  @Column(name = "max_participants")
  @BeanProperty
  var maxParticipants: Long = 5000000

  /**
   * Stored as the enum constant's name, so renaming an IpoOfferState constant leaves existing rows
   * unreadable; new offers begin in start.
   */
  @Column(name = "state")
  @Enumerated(EnumType.STRING)
  @BeanProperty
  var state: IpoOfferState = IpoOfferState.start

  // One value spread over an id column and a type column; without BeanProperty it has no Java
  // getter or setter.
  @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType")
  @Columns(columns = Array(new Column(name = "modified_by_id"), new Column(name = "modified_by_type")))
  var modifiedBy: Polymorph = new Polymorph

  @Text
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "settle_at")
  @BeanProperty
  var settleAt: DateTime = null

  @Text
  @Column(name = "min_account_balance")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoney")
  @BeanProperty
  var minimumAccountBalance: Money = Money.zero

  /**
   * Defines the confirmation window duration in minutes used after an offer opens for investment.
   */
  @Column(name = "confirm_window_duration")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @Text
  @BeanProperty
  var confirmWindowDurationMinutes: Option[Long] = None

  def allowUnfundedInvoices: Boolean

  def suitabilityRequired: Boolean

 

}

object AllocatedOffer extends Crud[AllocatedOffer] with ActionProxyFactory {

  /**
   * Because these conversions live in the companion, Scala finds them without an import; each call
   * wraps the offer in a fresh proxy.
   */
  implicit def offer2management(target: AllocatedOffer): AllocatedOfferManagement =
    proxy(new AllocatedOfferManagement {
      def offer = target
    })

  implicit def offer2notices(target: AllocatedOffer): AllocatedOfferAlertManagement = proxy(
    new AllocatedOfferAlertManagement {
      def offer = target
    })

  implicit def offer2emails(target: AllocatedOffer): IpoOfferEmailManagement = proxy(new IpoOfferEmailManagement {
    def offer = target
  })

  /**
   * When findByProperty returns None this throws, naming the id and the object's class name, which
   * is AllocatedOffer$ rather than AllocatedOffer.
   */
  def findByOrganizationId(organizationId: String) = Hibernate.txNestable {
    findByProperty("organization.id" -> organizationId) getOrElse {
      throw new ObjectNotFoundException(organizationId, AllocatedOffer.getClass.getSimpleName)
    }
  }
}
