/*
 * Defines the persistent normal-user entity as a JPA subclass of User, with its own columns, and a
 * companion that creates, persists and extends it. The companion's apply builds an instance
 * holding only the id from the current Session. Its implicit conversions let a NormalUser call
 * members of many behaviour, accessor and rendering traits. Each conversion wraps the user in a
 * new trait instance and passes it to proxy.
 */
package com.meltatia.model.user

import javax.persistence._
import org.hibernate.annotations.Type
import scala.beans.BeanProperty
import scala.collection.JavaConversions._

import behavior._
import com.meltatia.model.enums._
import com.meltatia.auth.Session
import rendering._
import com.meltatia.action.ActionProxyFactory

/**
 * Rows whose discriminator column holds "NormalUser" are loaded as this class rather than as
 * another User subclass.
 */
@Entity
@DiscriminatorValue(value = "NormalUser")
class NormalUser extends User with BannerRendering {
	/**
	 * Keeps only the addresses flagged primary and takes the first in list order, so head throws
	 * NoSuchElementException when none is flagged.
	 */
	def primaryEmailAddress : EmailAddress = this.getEmailAddresses.toList.filter(_.getPrimaryEmail).head
	
	/**
	 * Mapped through the custom Hibernate type named below so the column reads and writes an
	 * Option, with None as the default for a new instance.
	 */
	@BeanProperty
	@Column(name = "purchase_limit")
	@Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
	var purchaseLimit: Option[Long] = None
	
	@BeanProperty
	@Column(name = "roles_mask")
	@Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
	var rolesMask: Option[Long] = None
	
	@BeanProperty
	@Column(name = "source")
	var source: String = null
	
	@BeanProperty
	@Column(name = "verified")
	var verified: Boolean = false
	
	@BeanProperty
	@Column(name = "id_check_count")
	var idCheckCount: Int = 0
	
	/**
	 * The `_` initializer gives the JVM default, so a new instance starts at false.
	 */
	@BeanProperty
	@Column(name="wants_custom_tax_lots")
	var wantsCustomTaxLots:Boolean = _
	
	/**
	 * STRING mapping stores the constant's name, so renaming an ExperianStatus constant would stop
	 * existing rows from matching.
	 */
	@BeanProperty
	@Column(name="experian_status")
	@Enumerated(EnumType.STRING)
	var experianStatus: ExperianStatus = ExperianStatus.unverified
}
object NormalUser extends com.meltatia.model.hibernate.Crud[NormalUser] with ActionProxyFactory with UserFactory[NormalUser] with accessor.UserFinder{  
    /**
     * Builds a detached instance carrying only the session's userId; every other field keeps its
     * default, and a missing Session raises a RuntimeException.
     */
    def apply(sessionOption: Option[Session]): NormalUser = {
    val session = sessionOption.getOrElse(throw new RuntimeException("cannot create NormalUser when no Session information available.  Is the user logged in?"))
    val user = new NormalUser
    user.id = session.userId
    user
  }

    /**
     * Each call constructs a fresh wrapper with user bound to the target. If two wrapped traits
     * share a member name, the compiler reports an ambiguous implicit conversion.
     */
    implicit def object2account(target: NormalUser) = proxy(new behavior.AccountManagement { val user = target })
  implicit def object2trade(target: NormalUser) = proxy(new behavior.OrderManagement { val user = target })
  implicit def object2reserve(target: NormalUser) = proxy(new behavior.IpoReservationManagement { val user = target })
  implicit def object2profile(target: NormalUser) = proxy(new behavior.ProfileManagement { val user = target })
  implicit def object2user(target: NormalUser) = proxy(new behavior.UserManagement { val user = target })
  implicit def object2cash(target: NormalUser) = proxy(new behavior.CashManagement { val user = target })
  implicit def object2cashRendering(target: NormalUser) = proxy(new rendering.CashBalanceRendering { val user = target })
  implicit def object2debtRendering(target: NormalUser) = proxy(new rendering.DebtBalanceRendering { val user = target })
  implicit def object2sharesRendering(target: NormalUser) = proxy(new rendering.ShareBalanceRendering { val user = target })
  implicit def object2finders(target: NormalUser) = proxy(new accessor.NormalUserFinders { val user = target })
  implicit def object2notices(target: NormalUser) = proxy(new com.meltatia.model.notices.UserAlertManagement { val user = target })
  implicit def object2emails(target: NormalUser) = proxy(new com.meltatia.model.notices.UserEmailManagement { val user = target })
  implicit def object2balances(target:NormalUser) = proxy(new accessor.NormalUserBalances{val user=target})
  implicit def object2statementBalanceGenerator(target:NormalUser) = proxy(new accessor.NormalUserStatementBalances{val user=target})
  implicit def user2plan(target:NormalUser) = proxy(new behavior.UserPlanManagement{val user= target})  
  implicit def user2accountSummary(target:NormalUser) = proxy(new accessor.UserAccountSummary{val user = target}) 
  /**
   * TokenManagement binds the target as tokenable, not user.
   */
  implicit def user2tokenManagement(target:NormalUser) = proxy(new behavior.TokenManagement{val tokenable = target})
  implicit def user2aip(target:NormalUser) = proxy(new behavior.UserAipManagement{val user = target})
  
  /**
   * Built once when the companion initializes and shared by all callers, since no user is bound to
   * it.
   */
  val cache = proxy(new accessor.UserCache{})
  
    //transaction-related traits
  implicit def user2txFinders(target:NormalUser) = proxy(new accessor.NormalUserTransactionFinders{val user = target})
  implicit def user2tradeConfirmations(target:NormalUser) = proxy(new accessor.NormalUserTradeConfirmationFinders{val user = target})
  implicit  def user2accountadministration(target:NormalUser) = proxy(new accessor.NormalUserAccountAdministration{val user=target})
}
