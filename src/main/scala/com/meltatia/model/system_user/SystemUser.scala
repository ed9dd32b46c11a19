/*
 * Maps a user account to the system_users table through JPA/Hibernate and pairs it with a
 * companion that looks accounts up by email address and attaches proxied behavior. The entity
 * holds profile data, a super-admin flag, an optional roles mask and authentication state:
 * password hash and salt, tokens, login counters, and login times and addresses. The companion's
 * implicit conversion lets profile-management methods be called directly on a SystemUser.
 */
package com.meltatia.model.system_user

import javax.persistence._
import org.hibernate.annotations.Type
import org.joda.time._

import beans.{BeanProperty}

import com.meltatia.util.logging.Logging

import com.meltatia.model._, hibernate._
import behavior._
import com.meltatia.web.fieldtype.Text
import com.meltatia.action.ActionProxyFactory

/**
 * Uses single-table inheritance: each row carries a "type" discriminator column, and rows of this
 * class store the value "SystemUser".
 */
@Entity
@Table(name = "system_users")
@Inheritance(strategy = javax.persistence.InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("SystemUser")
class SystemUser extends LObjectExtended
{
    //User profile data
    @Text
    @Column(name = "full_name")
    @BeanProperty var fullName: String = _

    @Column(name = "super_admin")
    @BeanProperty var superAdmin: Boolean = false
    
    /**
     * This nullable column is read through a custom Hibernate type into an Option, so a new user
     * starts with None rather than zero.
     */
    @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    @Column(name = "roles_mask")
    @BeanProperty var rolesMask: Option[Long] = None

    //Authentication support
    @Column(name = "email_verified")
    @BeanProperty var emailVerified: Boolean = _
    
    @Column(name = "email_address")
    @BeanProperty var emailAddress: String = _

    @Column(name = "crypted_password")
    @BeanProperty var cryptedPassword: String = _

    @Column(name = "password_salt")
    @BeanProperty var passwordSalt: String = _

    @Column(name = "persistence_token")
    @BeanProperty var persistenceToken: String = _    

    @Column(name = "perishable_token")
    @BeanProperty var perishableToken: String = _    

    /**
     * The `_` initializer leaves a new instance inactive (false), just as `_` leaves emailVerified
     * false.
     */
    @Column(name = "active")
    @BeanProperty var active: Boolean = _
            
    @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    @Column(name = "login_count")
    @BeanProperty var loginCount: Option[Long] = None

    @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    @Column(name = "failed_login_count")
    @BeanProperty var failedLoginCount: Option[Long] = None

    
    @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
    @Column(name = "current_login_at")
    @BeanProperty var currentLoginAt: DateTime = _

    @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
    @Column(name = "last_login_at")
    @BeanProperty var lastLoginAt: DateTime = _
    
    @Column(name = "current_login_ip")
    @BeanProperty var currentLoginIp: String = _

    @Column(name = "last_login_ip")
    @BeanProperty var lastLoginIp: String = _

    @Column(name="organization_id")
    @BeanProperty var organizationId: String = _
}

object SystemUser extends Crud[SystemUser] with Logging with ActionProxyFactory
{
  def findByUsername(email: String) =
  {
    debug("searching for user with emailAddress of %s".format(email))
    // The username is matched against the emailAddress column. If several rows match, only the
    // first result is returned, and no match gives None.
    findByHQL("from SystemUser as user where user.emailAddress = :email", ("email" -> email)).headOption
  }

  /**
   * Each conversion builds a new proxied wrapper whose systemUser is the given target.
   */
  implicit def systemUser2profileManager(target: SystemUser): SystemUserProfileManagement =
    proxy(new SystemUserProfileManagement{def systemUser = target })
  /**
   * Built once, when the companion object is first initialized, rather than on each use.
   */
  val factory = proxy(new SystemUserFactory{})
}
