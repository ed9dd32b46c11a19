/*
 * Maps rows of the "users" table to a Hibernate entity, and gives the companion object Crud[User]
 * access plus an implicit view as AccountManagement. Single-table inheritance keeps subclasses in
 * the same table, told apart by the "type" column, where plain users hold "User". The related
 * records are lazy associations that cascade only REFRESH, so persisting or merging a User does
 * not write them.
 */
package com.meltatia.model.user

import java.util
import javax.persistence._
import org.hibernate.annotations.Type
import org.joda.time.DateTime
import com.meltatia.model.enums.UserState
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.social_media.SocialData
import com.meltatia.model.LObjectExtended
import com.meltatia.model.offer.Offer
import com.meltatia.model.account._
import com.meltatia.model.organization.Organization
import com.meltatia.model.survey.SurveyResponse
import com.meltatia.model.system_user.AdminNote
import com.meltatia.model.gift.GiftRedemptionToken
import com.meltatia.model.user.behavior.AccountManagement
import com.meltatia.action.ActionProxyFactory
import scala.beans.BeanProperty

object User extends Crud[User] with ActionProxyFactory {
  val WEBSITE_SOURCE = "website"

  // States that count as frozen.
  val FROZEN_STATES = List(UserState.Frozen_Perm, UserState.Frozen_Temp)
  
  /**
   * Each conversion builds a new AccountManagement bound to the target and wraps it with proxy, so
   * calling a member that User lacks but AccountManagement has resolves through this view.
   */
  implicit def object2account(target: User): AccountManagement = proxy(new AccountManagement{def user = target})
}
  
@Entity
@Table( name = "users" )
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn( name="type", discriminatorType=DiscriminatorType.STRING)
@DiscriminatorValue(value="User")
class User extends LObjectExtended with BaseUser {
  @Column(name = "encrypted_password")
  @BeanProperty var encryptedPassword:String = _

  @Column(name = "unique_name")
  @BeanProperty var uniqueName: String = _

  @Column(name = "salt")
  @BeanProperty var salt: String = _

  @Column(name = "super_admin")
  @BeanProperty var superAdmin: Boolean = _
  
  @Column(name = "terms_of_service_id")
  @BeanProperty var termsOfServiceId: String = _
  
  @Column(name = "unique_name_is_unspecified")
  @BeanProperty var uniqueNameIsUnspecified: Boolean = _
  
  @Column(name = "deleted_at")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty var deletedAt: DateTime = _

  @Column(name = "disabled")
  @BeanProperty var disabled: Boolean = _

  @Column(name = "lockout_expiration")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty var lockoutExpiration: DateTime = _

  @Column(name = "forgot_password_lockout_expiration")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty var forgotPasswordLockoutExpiration: DateTime = _
  
  @Column(name = "state")
  @Enumerated(EnumType.STRING)
  @BeanProperty var state: UserState = UserState.Unknown

  @Column(name = "request_paper_statement")
  @BeanProperty var requestPaperStatement: Boolean = _

  @Column(name = "block_id")
  @BeanProperty var blockId: Long = 0

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name="olap_dirty_at")
  @BeanProperty var olapDirtyAt: DateTime = _

  @OneToMany(cascade= Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "user")
  @BeanProperty var emailAddresses: java.util.Set[EmailAddress] = _

  @OneToOne(cascade= Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "user")
  @BeanProperty var privateInfo: PrivateInfo = _

  @OneToOne(cascade= Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "user")
  @BeanProperty var profile: Profile = _

  @OneToOne(cascade= Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "user")
  @BeanProperty var employer: Employer = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  @BeanProperty var organization: Organization = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "unfinished_offer_id")
  @BeanProperty var unfinishedOffer: Offer = _

  @OneToMany(cascade= Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "user")
  @BeanProperty var giftRedemptionTokens: java.util.Set[GiftRedemptionToken] = new util.HashSet[GiftRedemptionToken]()

  @OneToMany(cascade=Array(CascadeType.REFRESH), fetch=FetchType.LAZY, mappedBy="user")
  @BeanProperty var adminNotes: java.util.Set[AdminNote] = new util.HashSet[AdminNote]()

  @OneToOne(cascade=Array(CascadeType.REFRESH), fetch = FetchType.LAZY)
  @JoinColumn(name="id", updatable=false, insertable=false)
  @BeanProperty var socialData:SocialData=_

  @OneToOne(cascade=Array(CascadeType.REFRESH), fetch = FetchType.LAZY)
  @JoinColumn(name="id", updatable=false, insertable=false)
  @BeanProperty  var writeOffAccount: WriteOffAccount=_

  @OneToOne(cascade=Array(CascadeType.REFRESH), fetch = FetchType.LAZY)
  @JoinColumn(name="id", updatable=false, insertable=false)
  @BeanProperty var writeOnAccount: WriteOnAccount=_

  @OneToMany(cascade= Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "user")
  @BeanProperty var surveyResponses: java.util.Set[SurveyResponse] = new util.HashSet[SurveyResponse]()

  @Column(name="external_id")
  @BeanProperty var externalId:String=_

  /**
   * Not persisted, so it is null after every load and must be set in memory before use.
   */
  @Transient
  var paymentAccount:Account=_
}
