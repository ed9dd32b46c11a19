/*
 * Maps rows of the email_addresses table to a Hibernate entity holding an address, its
 * verification and primary flags, deletion and OLAP-dirty timestamps, its owning user and its
 * verification tokens. The companion object adds an existence query and implicit conversions that
 * wrap an address in token and address-management behavior built through proxy.
 */
package com.meltatia.model.user

import javax.persistence._
import org.hibernate.annotations.{Type, Where}

import scala.beans.BeanProperty

import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.LObjectExtended
import com.meltatia.model.user.behavior.EmailAddressManagement
import com.meltatia.model.user.behavior.TokenManagement

import org.joda.time.DateTime;
import java.util.{Set => JSet, HashSet => JHashSet};

import com.meltatia.model.querulous.Querulous._
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name="email_addresses")
class EmailAddress extends LObjectExtended {

  @BeanProperty
	@Column(name="address")
  var address: String = _

	@BeanProperty
	@Column(name="verified")
  var verified: Boolean = _

	@BeanProperty
	@Column(name="primary_email")
  var primaryEmail: Boolean = _

	@BeanProperty
	@Type(`type`="com.meltatia.model.hibernate.PersistentDateTime")
	@Column(name="deleted_at")
  var deletedAt: DateTime = _

	@BeanProperty
	@Type(`type`="com.meltatia.model.hibernate.PersistentDateTime")
	@Column(name="olap_dirty_at")
  var olapDirtyAt: DateTime = _

  @BeanProperty
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="user_id")
  var user: User = _

  // Tokens share tokenable_id across owner types, so the Where clause keeps only
  // verification-token rows, and the set starts empty rather than null.
  @BeanProperty
	@OneToMany(cascade = Array(CascadeType.REFRESH), fetch=FetchType.LAZY, targetEntity=classOf[Token])
	@JoinColumn(name="tokenable_id") @org.hibernate.annotations.ForeignKey(name = "none")
	@Where(clause="tokenable_type = 'EmailAddressVerificationToken'")
  var verificationTokens: JSet[Token] = new JHashSet[Token]()

  @BeanProperty
	@Column(name="pending_verification")
  var pendingVerification: Boolean = _

}

object EmailAddress extends Crud[EmailAddress] with ActionProxyFactory {

  /**
   * Returns true if the given email address exists in the database as a primary e-mail.
   */
  def exists(email: String): Boolean = {
    // The row mapper ignores the id and yields a placeholder, so any matching row gives true; an
    // address that exists only as non-primary gives false.
    select("select id from email_addresses where address = ? and primary_email = 1", email)(row => "1").headOption.isDefined
  }

	/**
	 * Lets TokenManagement methods be called directly on an EmailAddress; the anonymous instance
	 * closes over target.
	 */
	implicit def object2token(target: EmailAddress): TokenManagement = {
    proxy(new TokenManagement {
    	def tokenable: EmailAddress = {
    		target
    	}
    })
  }

	implicit def object2management(target: EmailAddress): EmailAddressManagement = {
    proxy(new EmailAddressManagement {
    		def emailAddress: EmailAddress = {
    			target
    		}
    })
  }

}
