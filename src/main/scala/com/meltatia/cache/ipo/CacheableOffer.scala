/*
 * Flattens an AllocatedOffer or a CsopOffer into one cacheable, JSON-capable record. Each
 * companion apply copies the offer's identifiers and dollar bounds, takes the purchase limits from
 * the organization (using a same-named value in scope when the organization has none) and stores a
 * class name in offerType. That class name later drives URL parsing. The allocated variant also
 * fills suitability, minimum allocation and account balance, while the CSOP variant leaves them
 * empty.
 */
package com.meltatia.cache.ipo

import com.meltatia.model.enums.OfferType
import com.meltatia.config
import com.meltatia.util._
import com.meltatia.model.offer.{CsopOffer, AllocatedOffer, Offer}
import com.meltatia.cache.Cacheable
import config.CoreConfig._

/**
 * Dollar bounds are Int while the one-time, recurring and monthly limits are Long.
 * minAllocationAmount and minimumAccountBalance hold currency-formatted strings and default to
 * None and "" for sources that lack them.
 */
case class CacheableOffer (id: String,
                           orgId: String,
                           orgName: String,
                           minDollarAmount: Int,
                           medianDollarAmount: Int,
                           maxDollarAmount: Int,
                           minOneTimeAmount: Long,
                           maxOneTimeAmount: Long,
                           minRecurringAmount: Long,
                           maxRecurringAmount: Long,
                           monthlyPurchaseLimit: Long,
                           offerType: String,
                           offerTypeDisplay: OfferType,
                           isPrivate: Boolean,
                           isOpenForPurchase: Boolean,
                           hasSuitability: Option[Boolean],
                           pageSetUuid: String,
                           minAllocationAmount: Option[String] = None,
                           minimumAccountBalance: String = "") extends Cacheable with Jsonable {

  /**
   * Delegates to Offer.parseOfferTypeForUrl with the stored simple class name, for example
   * "AllocatedOffer" when the record came from the first apply.
   */
  def parseOfferTypeForUrl():String ={
    Offer.parseOfferTypeForUrl(offerType)
  }
}

object CacheableOffer extends Formatting {
  val version = 7

  /**
   * Precondition: the minimum, median and maximum dollar amounts must all be defined, since each
   * is read with .get, which throws NoSuchElementException on None. offerType comes from the class
   * literal, so it is always "AllocatedOffer" here.
   */
  def apply(offer: AllocatedOffer): CacheableOffer =
      CacheableOffer(id = offer.id,
        orgId = offer.organization.id,
        orgName = offer.organization.name,
        minDollarAmount = offer.minimumDollarAmount.get.toInt,
        medianDollarAmount = offer.medianDollarAmount.get.toInt,
        maxDollarAmount = offer.maximumDollarAmount.get.toInt,
        minOneTimeAmount = offer.organization.getMinOneTimeAmount.getOrElse(minOneTimeAmount),
        maxOneTimeAmount = offer.organization.getMaxOneTimeAmount.getOrElse(maxOneTimeAmount),
        minRecurringAmount = offer.organization.getMinRecurringAmount.getOrElse(minRecurringAmount),
        maxRecurringAmount = offer.organization.getMaxRecurringAmount.getOrElse(maxRecurringAmount),
        monthlyPurchaseLimit = offer.organization.getMonthlyPurchaseLimit.getOrElse(monthlyPurchaseLimit),
        offerType = classOf[AllocatedOffer].getSimpleName,
        offerTypeDisplay = offer.offerType,
        isPrivate = offer.isPrivate,
        isOpenForPurchase = offer.isOpenForPurchase,
        hasSuitability = Some(offer.suitabilityRequired),
        pageSetUuid = offer.organization.pageSet.uuid,
        minAllocationAmount =  Some(offer.minimumDollarAmount.get.toCurrencyString),
        minimumAccountBalance = offer.minimumAccountBalance.toCurrencyString
      )

  /**
   * Unlike the allocated variant, offerType uses the runtime class, so an instance of a CsopOffer
   * subclass records the subclass's simple name. The dollar amounts are still read with .get and
   * must be present. hasSuitability and minAllocationAmount are None and minimumAccountBalance is
   * "".
   */
  def apply(offer: CsopOffer): CacheableOffer =
    CacheableOffer(id = offer.id,
      orgId = offer.organization.id,
      orgName = offer.organization.name,
      minDollarAmount = offer.minimumDollarAmount.get.toInt,
      medianDollarAmount = offer.medianDollarAmount.get.toInt,
      maxDollarAmount = offer.maximumDollarAmount.get.toInt,
      minOneTimeAmount = offer.organization.getMinOneTimeAmount.getOrElse(minOneTimeAmount),
      maxOneTimeAmount = offer.organization.getMaxOneTimeAmount.getOrElse(maxOneTimeAmount),
      minRecurringAmount = offer.organization.getMinRecurringAmount.getOrElse(minRecurringAmount),
      maxRecurringAmount = offer.organization.getMaxRecurringAmount.getOrElse(maxRecurringAmount),
      monthlyPurchaseLimit = offer.organization.getMonthlyPurchaseLimit.getOrElse(monthlyPurchaseLimit),
      offerType = offer.getClass.getSimpleName,
      offerTypeDisplay = offer.offerType,
      isPrivate = offer.isPrivate,
      isOpenForPurchase = offer.isOpenForPurchase,
      hasSuitability = None,
      pageSetUuid = offer.organization.pageSet.uuid,
      minAllocationAmount =  None,
      minimumAccountBalance = ""
    )

}
