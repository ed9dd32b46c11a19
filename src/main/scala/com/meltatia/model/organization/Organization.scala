/*
 * Organization is a Hibernate/JPA entity mapped to the organizations table, holding an issuer's
 * names, ticker, purchase switches and optional amount limits, plus lazily loaded links to its
 * offers, invoices, discounts, statements and other records. Hibernate fills and writes the fields
 * through the bean accessors, and the version field guards concurrent updates. The companion
 * object builds bare instances from an id. Its implicit conversions wrap an Organization in
 * behaviour traits through proxy, so callers can invoke offer, account, social media, finder and
 * quote operations directly on an organization value.
 */
package com.meltatia.model.organization

import scala.beans.BeanProperty
import javax.persistence._
import org.hibernate.annotations.Type
import com.meltatia.model.LObjectExtended
import com.meltatia.model.page_set.PageSet
import com.meltatia.model.offer.Offer
import java.util.HashSet
import com.meltatia.model.invoice.Invoice
import com.meltatia.model.unsorted._
import com.meltatia.model.statement.Statement
import com.meltatia.model.audit.SensitiveActivity
import com.meltatia.web.fieldtype.Text
import com.meltatia.model.survey.Survey
import com.meltatia.model.job.FundingBatch
import com.meltatia.model.hibernate.Crud
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.organization.behavior._
import com.meltatia.model.social_media.SocialMessage
import com.meltatia.model.proxy.ProxyBallot
import accessor.{OrganizationTradeFinders, OrganizationFinders}
import com.meltatia.model.gift.CustomerImportFile
import com.meltatia.model.trade.TradeInfo

@Entity
@Table(name = "organizations")
class Organization extends LObjectExtended {
  @BeanProperty
  @Text var name: String = _
  @BeanProperty
  @Text var ticker: String = _
  @BeanProperty
  @Text var websiteUrl: String = _
  @BeanProperty
  @Text @Column(name = "minimum_share_threshold") @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption") var minimumShareThreshold: Option[Long] = None
  @BeanProperty
  @Text @Column(name = "max_one_time_amount") @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption") var maxOneTimeAmount: Option[Long] = None
  @BeanProperty
  @Text @Column(name = "max_recurring_amount") @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption") var maxRecurringAmount: Option[Long] = None
  @BeanProperty
  @Text @Column(name = "monthly_purchase_limit") @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption") var monthlyPurchaseLimit: Option[Long] = None

  /**
   * Starts at 1; Hibernate checks and increments this on each update, so saving a stale copy after
   * another writer's update fails rather than silently overwriting it.
   */
  @Version
  @BeanProperty
  var version: Long = 1    // ***DO NOT REMOVE*** used by hibernate optimistic locking

  /**
   * Defaults to false, so a newly constructed organization has the open market switched off until
   * it is set.
   */
  @BeanProperty
  @Text var openMarket: Boolean = false

  /**
   * Defaults to false, so purchasing is disabled on a new instance until explicitly enabled.
   */
  @BeanProperty
  @Text var purchaseEnabled: Boolean = false

  @BeanProperty
  @Text @Column(name = "min_one_time_amount") @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption") var minOneTimeAmount: Option[Long] = None

  @BeanProperty
  @Text @Column(name = "excess_shares_threshold") @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption") var excessSharesThreshold: Option[Long] = None

  @BeanProperty
  @Text @Column(name = "min_recurring_amount") @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption") var minRecurringAmount: Option[Long] = None

  @BeanProperty
  @Text var planName: String  = _
  @BeanProperty
  @Text var legalName: String = _

  /**
   * Lazy fetch means the PageSet row is loaded only when first accessed, which needs the owning
   * session to still be open.
   */
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "page_set_id")
  var pageSet: PageSet = _

  /**
   * Without mappedBy, this side owns the association, which JPA maps through a join table by
   * default; REFRESH cascades a refresh of the organization to these activities.
   */
  @BeanProperty
  @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY, targetEntity = classOf[SensitiveActivity])
  var sensitiveActivities: java.util.Set[SensitiveActivity] = new HashSet[SensitiveActivity]

  /**
   * mappedBy makes Offer's organization field the owner of the link, so adding to or removing from
   * this set alone is not persisted; the same holds for every mappedBy set below.
   */
  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var offers: java.util.Set[Offer] = new HashSet[Offer]

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var customerImportFiles: java.util.Set[CustomerImportFile] = new HashSet[CustomerImportFile]

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var directOffers: java.util.Set[Offer] = new HashSet[Offer]

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var giftOffers: java.util.Set[Offer] = new HashSet[Offer]

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var rewardOffers: java.util.Set[Offer] = new HashSet[Offer]

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var ipoOffers: java.util.Set[Offer] = new HashSet[Offer]

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var invoices: java.util.Set[Invoice] = new HashSet[Invoice]()

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var sellOrders: java.util.Set[Invoice] = new HashSet[Invoice]()

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var tradeInfos : java.util.Set[TradeInfo] = new HashSet[TradeInfo]()

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var payouts: java.util.Set[Payout] = new HashSet[Payout]

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var statements: java.util.Set[Statement] = new HashSet[Statement]

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var surveys: java.util.Set[Survey] = new HashSet[Survey]

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var discounts: java.util.Set[Discount] = new HashSet[Discount]

  /**
   * This side holds the foreign key to the discount row; only refresh cascades, so saving or
   * deleting the organization does not save or delete the discount.
   */
  @BeanProperty
  @OneToOne(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY)
  var currentDiscount: Discount = _

  @BeanProperty
  @OneToOne(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY)
  var upcomingDiscount: Discount = _

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var announcedCorporateActions: java.util.Set[AnnouncedCorporateAction] = new HashSet[AnnouncedCorporateAction]

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var announcedDividends: java.util.Set[AnnouncedCorporateAction] = new HashSet[AnnouncedCorporateAction]

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var splitAnnouncements: java.util.Set[AnnouncedCorporateAction] = new HashSet[AnnouncedCorporateAction]

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var fundingBatches: java.util.Set[FundingBatch] = new HashSet[FundingBatch]

  /**
   * Same single-ended mapping as the discounts: the key lives on this row, loaded lazily,
   * refresh-only cascade.
   */
  @BeanProperty
  @OneToOne(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY)
  var socialMessage: SocialMessage = null

  @OneToMany(mappedBy = "organization")
  @BeanProperty
  var proxyBallots: java.util.Set[ProxyBallot] = new HashSet[ProxyBallot]

  /**
   * Renders the entity class's simple name, '#', the short id, then the name in parentheses, for
   * example Organization#7f3a (Sample Co).
   */
  override def toString = "%s#%s (%s)".format(entityType.getSimpleName, shortId, name)
}

/**
 * The proxy helper used by the conversions below is inherited from the mixed-in traits, as it is
 * not defined in this object.
 */
object Organization extends Crud[Organization] with ActionProxyFactory with OrganizationFactory {
  /**
   * Builds a transient instance with only the id set and every other field at its default; nothing
   * is read from the database here.
   */
  def apply(organizationId: String) = {
    val organization = new Organization
    organization.id = organizationId
    organization
  }

  /**
   * Each conversion creates a fresh anonymous trait instance whose organization returns the
   * target, then passes it through proxy; with these implicits in scope, calling a trait method on
   * an Organization resolves here, and a member name shared by two traits would make the call
   * ambiguous.
   */
  implicit def object2editor(target: Organization): OfferManagement = proxy(new OfferManagement {def organization = target})
  implicit def object2account(target: Organization): OrganizationAccountManagement = proxy(new OrganizationAccountManagement {def organization = target})
  implicit def object2social(target: Organization): OrganizationSocialMediaManagement = proxy(new OrganizationSocialMediaManagement {def organization = target})
  implicit def object2finders(target: Organization): OrganizationFinders = proxy(new OrganizationFinders {def organization = target})
  implicit def object2quote(target: Organization): QuoteManagement = proxy(new QuoteManagement {def organization = target})
  /**
   * Follows the same wrapping pattern, exposing the trade finder operations on an organization.
   */
  implicit def org2tradeFinders(target: Organization) : OrganizationTradeFinders = proxy(new OrganizationTradeFinders {def organization = target})
}
