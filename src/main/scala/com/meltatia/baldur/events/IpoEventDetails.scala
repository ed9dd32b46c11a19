/*
 * Merges partial IPO event details, where every field defaults to None, so a newer update fills in
 * or replaces only what it carries. updateWith builds a new instance and leaves both inputs
 * unchanged.
 */
package com.meltatia.baldur.events

/**
 * Prices and the opening estimate stay unparsed strings; only est_open_epoch is numeric, so
 * nothing here checks ranges or ordering.
 */
case class IpoEventDetails (
    est_open: Option[String] = None,
    est_open_epoch: Option[Long] = None,
    price_range: Option[String] = None,
    price_range_low: Option[String] = None,
    price_range_high: Option[String] = None,
    price: Option[String] = None,
    price_in_range: Option[Boolean] = None,
    must_confirm: Option[Boolean] = None,
    company_name: Option[String] = None,
    pageset_uuid: Option[String] = None,
    market_price: Option[String] = None
    ) {
  // Fields defined in otherDetails win; the low and high bounds follow price_range together.
  def updateWith(otherDetails: IpoEventDetails): IpoEventDetails = {
    // Example: if otherDetails has price_range Some("10-12") but price_range_low None, the
    // result's low becomes None even when this had Some("10"). If otherDetails has a low but no
    // range, this low is kept.
    new IpoEventDetails(
     if (otherDetails.est_open.isDefined) otherDetails.est_open else est_open,
     if (otherDetails.est_open_epoch.isDefined) otherDetails.est_open_epoch else est_open_epoch,
     if (otherDetails.price_range.isDefined) otherDetails.price_range else price_range,
     if (otherDetails.price_range.isDefined) otherDetails.price_range_low else price_range_low,
     if (otherDetails.price_range.isDefined) otherDetails.price_range_high else price_range_high,
     if (otherDetails.price.isDefined) otherDetails.price else price,
     if (otherDetails.price_in_range.isDefined) otherDetails.price_in_range else price_in_range,
     if (otherDetails.must_confirm.isDefined) otherDetails.must_confirm else must_confirm,
     if (otherDetails.company_name.isDefined) otherDetails.company_name else company_name,
     if (otherDetails.pageset_uuid.isDefined) otherDetails.pageset_uuid else pageset_uuid,
     if (otherDetails.market_price.isDefined) otherDetails.market_price else market_price
     )
  }
}
