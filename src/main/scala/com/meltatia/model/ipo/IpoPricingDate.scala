/*
 * Stores an offer's IPO pricing schedule and announced price range as a Hibernate entity, and
 * checks the organization's current IPO price against that range. Each price check looks up
 * IpoPrice again; a price of zero gives None instead of a verdict. The protected update method
 * sets only the fields it is given, saves, and then evicts the IpoPricingDateCache entry keyed by
 * the offer id.
 */
package com.meltatia.model.ipo

import com.meltatia.cache.ipo.IpoPricingDateCache
import javax.persistence._
import org.hibernate.annotations.Type
import beans.BeanProperty
import com.meltatia.model.LObjectExtended
import com.meltatia.action.ActionProxyFactory
import org.joda.time.DateTime
import com.meltatia.model.organization.Organization
import com.meltatia.util.Price.int2pps
import com.meltatia.model.offer.Offer
import com.meltatia.util.{RandomHelpers, Price}
import com.meltatia.config.CoreConfig

@Entity
@Table( name = "ipo_pricing_dates")
class IpoPricingDate extends LObjectExtended {

  @BeanProperty
  @Column( name = "offer_type")
  var offerType : String = _

  @BeanProperty
  @Type( `type` = "com.meltatia.model.hibernate.PersistentDateTime" )
  @Column( name = "pricing_date")
  var pricingDate : DateTime = _

  @BeanProperty
  @Column( name = "version")
  @Type( `type` = "com.meltatia.model.hibernate.PersistentLongOption" )
  var version : Option[Long] = None

  @BeanProperty
  @ManyToOne ( fetch = FetchType.LAZY )
  @JoinColumn( name = "organization_id")
  var organization : Organization = _

  @BeanProperty
  @ManyToOne ( fetch = FetchType.LAZY )
  @JoinColumn( name = "offer_id")
  var offer : Offer = _

  @BeanProperty
  @Type( `type` = "com.meltatia.model.hibernate.PersistentDateTime" )
  @Column( name = "pricing_start")
  var pricingStart : DateTime = _

  @BeanProperty
  @Type( `type` = "com.meltatia.model.hibernate.PersistentDateTime" )
  @Column( name = "pricing_end")
  var pricingEnd : DateTime = _

  @BeanProperty
  @Column( name = "price_range_low")
  @Type( `type` = "com.meltatia.model.hibernate.PersistentPrice" )
  var priceRangeLow: Price = 0

  @BeanProperty
  @Column( name = "price_range_high")
  @Type( `type` = "com.meltatia.model.hibernate.PersistentPrice" )
  var priceRangeHigh: Price = 0

  @BeanProperty
  @Column( name = "must_confirm")
  var mustConfirm: Boolean = false

  @BeanProperty
  @Column( name = "admission_stamp")
  var admissionStamp: String = _

  /**
   * Falls back to a zero Price when the organization has no IpoPrice record or that record has no
   * price, which the range checks read as "not priced yet".
   */
  def getPrice:Price = {
    val ipoPrice = IpoPrice.findByProperty("organization.id" -> organization.id)
    ipoPrice.flatMap(ipo => ipo.getPrice).getOrElse(new Price(0))
  }

  def priceIsOutOfRange:Option[Boolean] = {
    val p:Price = getPrice
    // A zero price returns None, and the in-range variants map over it, so None passes through
    // them unchanged.
    if (p == 0) return None
    // The reconfirm range keeps the announced low but stretches the high. With a high of 20 and an
    // allowance of 0.1, the limit becomes 22, so a price of 21 passes here but fails the
    // announced-range check.
    Some((p < getReconfirmRangeLow) || (p > getReconfirmRangeHigh))
  }

  def priceIsInRange:Option[Boolean] = {
    priceIsOutOfRange.map(isNo => !isNo)
  }

  def priceIsOutOfAnnouncedRange:Option[Boolean] = {
    val p:Price = getPrice
    if (p == 0) return None
    Some((p < getPriceRangeLow) || (p > getPriceRangeHigh))
  }

  def priceIsInAnnouncedRange:Option[Boolean] = {
    priceIsOutOfAnnouncedRange.map( isNo => !isNo)
  }

  def getReconfirmRangeLow:Price = getPriceRangeLow

  // upper bound of the announced range raised by the configured allowance
  def getReconfirmRangeHigh:Price = {
    val allowedToExceedBy = CoreConfig.policyIpoRangeAllowancePercent
    getPriceRangeHigh * (1 + allowedToExceedBy)
  }

  /**
   * A None argument leaves its field untouched, and save runs even when every argument is None.
   * The cache is evicted after the save so the next cache read loads the stored row.
   */
  protected[model] def update(estimatedStart:Option[DateTime] = None, start:Option[DateTime] = None, end:Option[DateTime] = None, mustConfirm:Option[Boolean] = None, stamp:Option[String] = None, priceRangeLow:Option[Price] = None, priceRangeHigh:Option[Price] = None ) {
    if (estimatedStart.isDefined) setPricingDate(estimatedStart.get)
    if (start.isDefined) setPricingStart(start.get)
    if (end.isDefined) setPricingEnd(end.get)
    if (mustConfirm.isDefined) setMustConfirm(mustConfirm.get)
    if (stamp.isDefined) setAdmissionStamp(stamp.get)
    if (priceRangeLow.isDefined) setPriceRangeLow(priceRangeLow.get)
    if (priceRangeHigh.isDefined) setPriceRangeHigh(priceRangeHigh.get)
    save()
    IpoPricingDateCache.remove(this.offer.id)
  }

  /**
   * The generated 16-character string is not assigned to admissionStamp, so each call returns a
   * new one while the field is null.
   */
  def getOrCreateAdmissionStamp = if ( admissionStamp == null) RandomHelpers.randomString(16) else admissionStamp

}

object IpoPricingDate extends com.meltatia.model.hibernate.Crud[IpoPricingDate] with ActionProxyFactory {
  def findOfferPricingDate(offerId:String) = findByProperty("offer.id" -> offerId)
}
