/*
 * Maps an offer onto the shared "offers" table, where subclasses are told apart by the "type"
 * column. It holds the offer's display text, image links, money bounds, schedule and share count.
 * The companion object loads stored offers and filters them to open ones. It also supplies
 * implicit conversions that put an offer behind participation, management and cache-building
 * behaviors built through `proxy`, so those behaviors' members can be called directly on an Offer.
 * Concrete subclass names map to URL segments through one shared match.
 */
package com.meltatia.model.offer

import javax.persistence._
import org.hibernate.annotations.Type
import com.meltatia.model.enums.OfferType
import scala.beans.BeanProperty
import com.meltatia.model.organization.Organization
import com.meltatia.model.image.Image
import com.meltatia.model.document.Prospectus
import com.meltatia.model.hibernate.Crud
import com.meltatia.util.Money
import com.meltatia.web.fieldtype.Text
import org.joda.time.DateTime
import com.meltatia.model.invoice.BuyOrder
import com.meltatia.model.user.action.BuyDto
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.LObjectExtended
import com.meltatia.model.offer.behavior._
import com.meltatia.model.gift.CustomerImportFile
import com.meltatia.util.Formatting

object Offer extends Crud[Offer] with ActionProxyFactory with Formatting {
  /**
   * Calls findAllByProperty with an empty property list, then keeps only the offers whose
   * isOpenForPurchase is true, filtering the returned collection.
   */
  def findOpenOffers = findAllByProperty(Nil: _*).filter(offer => offer.isOpenForPurchase)

  /**
   * Each conversion builds a new anonymous ParticipationManagement whose offer is the target and
   * passes it through proxy. Nothing is cached, so every implicit use creates a fresh wrapper.
   */
  implicit def offer2participation(target: Offer): ParticipationManagement = {
    proxy {
      new ParticipationManagement {
        def offer = target
      }
    }
  }

  /**
   * Same pattern as offer2participation: a fresh OfferManagement bound to the target, built on
   * every implicit use.
   */
  implicit def offer2management(target: Offer): OfferManagement = {
    proxy {
      new OfferManagement {
        def offer = target
      }
    }
  }

  /**
   * Same pattern again for OfferCacheableBuilder, bound to the target offer.
   */
  implicit def offer2cacheable(target: Offer): OfferCacheableBuilder = {
    proxy {
      new OfferCacheableBuilder {
        def offer = target
      }
    }
  }

  /**
   * Matching is exact and case-sensitive. For example, "IpoOffer" gives "allocated" and
   * "GiftOffer" gives "csop". Any name not listed throws a RuntimeException that includes the
   * name.
   */
  def parseOfferTypeForUrl(offerType: String) = {
    offerType match {
        case "AllocatedOffer" => "allocated"
        case "IpoOffer" => "allocated"
        case "FollowOnOffer" => "allocated"
        case "DirectOffer" | "GiftOffer" | "RewardOffer" => "csop"
        case _ => throw new RuntimeException("Unhandled Offer type: %s".format(offerType))
    }
  }

}

/**
 * With single-table inheritance, every subclass row lives in "offers" and its discriminator value
 * is stored in the "type" column.
 */
@Entity
@Table(name = "offers")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "Offer")
abstract class Offer extends LObjectExtended {
  /**
   * Each subclass fixes which BuyDto subtype it uses for reservations.
   */
  type ReserveDto <: BuyDto;

  @Column(name = "checkout_success_url")
  @BeanProperty
  var checkoutSuccessUrl: String = _

  @Column(name = "checkout_failure_url")
  @BeanProperty
  var checkoutFailureUrl: String = _

  @Column(name = "plan_image_id")
  @BeanProperty
  var planImageId: String = _

  @Lob
  @Column(name = "summary_text")
  @BeanProperty
  var summaryText: String = _

  @Lob
  @Column(name = "qualified_text")
  @BeanProperty
  var qualifiedText: String = _

  @Column(name = "qualified_link")
  @BeanProperty
  var qualifiedLink: String = _

  @Lob
  @Column(name = "welcome_text")
  @BeanProperty
  var welcomeText: String = _

  @Lob
  @Column(name = "reward_success_text")
  @BeanProperty
  var rewardSuccessText: String = _

  @Column(name = "brand_name_shortcut")
  @BeanProperty
  var brandNameShortcut: String = _

  @Lob
  @Column(name = "reward_email_text")
  @BeanProperty
  var rewardEmailText: String = _

  /**
   * The minimum, median and maximum amounts are None when unset and are stored through
   * PersistentMoneyOption.
   */
  @Text
  @Column(name = "minimum_dollar_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty
  var minimumDollarAmount: Option[Money] = None

  @Text
  @Column(name = "median_dollar_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty
  var medianDollarAmount: Option[Money] = None

  @Text
  @Column(name = "maximum_dollar_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty
  var maximumDollarAmount: Option[Money] = None

  /**
   * Unlike the Option fields, startAt and endAt default to null, so callers must handle a missing
   * value themselves.
   */
  @Text
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "start_at")
  @BeanProperty
  var startAt: DateTime = _

  @Text
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "end_at")
  @BeanProperty
  var endAt: DateTime = _

  /**
   * This amount defaults to None, like the other Option-typed money fields.
   */
  @Column(name = "dollar_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
  @BeanProperty
  var dollarAmount: Option[Money] = None

  @Column(name = "verification_code_text")
  @BeanProperty
  var verificationCodeText: String = _

  @Column(name = "background_color")
  @BeanProperty
  var backgroundColor: String = _

  /**
   * These layout offsets are optional Longs; None means no value is stored.
   */
  @Column(name = "plan_summary_height")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var planSummaryHeight: Option[Long] = None

  @Column(name = "prospectus_top")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var prospectusTop: Option[Long] = None

  @Column(name = "client_logo_left")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var clientLogoLeft: Option[Long] = None

  @Column(name = "client_logo_top")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var clientLogoTop: Option[Long] = None

  @Text
  @Column(name = "facebook_url")
  @BeanProperty
  var facebookUrl: String = _

  @Text
  @Column(name = "twitter_url")
  @BeanProperty
  var twitterUrl: String = _

  @Text
  @Column(name = "post_url")
  @BeanProperty
  var postUrl: String = _

  /**
   * The field is a boxed java.lang.Long, so it can hold null even though it starts at 0.
   */
  @Text
  @Column(name = "shares_available")
  @BeanProperty
  var sharesAvailable: java.lang.Long = 0L

  @Text
  @Column(name = "private")
  @BeanProperty
  var isPrivate: Boolean = false

  /**
   * This link is lazily fetched, so the organization is loaded on first access rather than with
   * the offer.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  @BeanProperty
  var organization: Organization = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "image_id")
  @BeanProperty
  var image: Image = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "summary_image_id")
  @BeanProperty
  var summaryImage: Image = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "background_image_id")
  @BeanProperty
  var backgroundImage: Image = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "login_image_id")
  @BeanProperty
  var loginImage: Image = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "offer_product_image_id")
  @BeanProperty
  var offerProductImage: Image = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "minimum_dollar_image_id")
  @BeanProperty
  var minimumDollarImage: Image = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "median_dollar_image_id")
  @BeanProperty
  var medianDollarImage: Image = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "maximum_dollar_image_id")
  @BeanProperty
  var maximumDollarImage: Image = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "custom_dollar_image_id")
  @BeanProperty
  var customDollarImage: Image = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "prospectus_id")
  @BeanProperty
  var prospectus: Prospectus = _

  /**
   * This is the inverse side, mapped by the file's offer field, so adding to this set alone does
   * not set the link. Only REFRESH cascades to the files.
   */
  @BeanProperty
  @OneToMany(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY, mappedBy = "offer")
  var customerImportFiles: java.util.Set[CustomerImportFile] = new java.util.HashSet[CustomerImportFile]

  /**
   * Loads every BuyOrder whose offerId equals this offer's id and returns the size of that
   * collection.
   */
  def countBuyOrdersForOffer() = {
    BuyOrder.findAllByProperty("offerId" -> this.id).size
  }

  // URL segment derived from the concrete subclass name
  def parseOfferTypeForUrl(): String = {
        // Uses the runtime subclass's simple name, so a FollowOnOffer yields "allocated" and a
        // subclass not handled by the companion's match throws.
        Offer.parseOfferTypeForUrl(this.getClass.getSimpleName)
  }

  /**
   * Each concrete subclass supplies its own OfferType.
   */
  def offerType: OfferType

}
