/*
 * Reads an offer's pricing date from the database and turns it into a cacheable value kept in the
 * shared store under the offer_pricing_date namespace. fetch runs the query in a read-only
 * transaction. It wraps nullable fields in Option and turns timestamps into milliseconds. A
 * missing record gives None.
 */
package com.meltatia.cache.ipo

import com.meltatia.util.logging.Logging
import com.meltatia.store.{SharedStore, Store}
import com.meltatia.store.CachingObjectRepository
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.ipo.IpoPricingDate

class IpoPricingDateCache(namespace: String, store: Store)
  extends CachingObjectRepository[CacheableIpoPricingDate](namespace, store, CacheableIpoPricingDate.version)
  with Logging {

  def fetch(key: String): Option[CacheableIpoPricingDate] = {
    debug("Fetching pricing date from database for %s".format(key))
    Hibernate.txReadOnly {
      IpoPricingDate.findOfferPricingDate(key) match {
        case Some(pd) =>
          // Option(...) turns null columns into None. priceIsInAnnouncedRange is passed as it is,
          // without Option.
          Some(CacheableIpoPricingDate.create(key,
            Option(pd.getPrice),
            Option(pd.priceRangeLow),
            Option(pd.priceRangeHigh),
            Option(pd.pricingDate).map(_.getMillis),
            Option(pd.pricingStart).map(_.getMillis),
            Option(pd.pricingEnd).map(_.getMillis),
            pd.priceIsInAnnouncedRange,
            Option(pd.mustConfirm),
            Option(pd.admissionStamp)
          ))
        // No pricing date for this key gives None.
        case None =>
          None
      }
    }
  }
}
object IpoPricingDateCache extends IpoPricingDateCache("offer_pricing_date", SharedStore)
