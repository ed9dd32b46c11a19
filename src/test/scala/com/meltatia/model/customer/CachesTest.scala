/*
 * Exercises the cache objects against their real stores for a user from csopUser. Each check reads
 * through a cache, then overwrites the entry with a marked copy to show that later reads come from
 * the store. The tests remove their keys at the end so later tests fetch fresh values. They also
 * check the serialization the caches depend on: Money as JSON and the notice cache format.
 */
package com.meltatia.model.customer

import org.junit.Test
import org.junit.Assert._
import com.meltatia.cache.CachedLogins
import com.meltatia.cache.alert.{CachedAlerts, UserAlertCache}
import com.meltatia.cache.ipo.{OfferCache, OrganizationCache}
import com.meltatia.cache.notice.{IpoNotice, NoticeCache}
import com.meltatia.model.customer.CustomerFixture._
import com.meltatia.model.user.NormalUser
import com.meltatia.config.CoreConfig
import com.meltatia.model.offer.Offer
import com.meltatia.store.SharedStore
import com.meltatia.util.{Jsonable, Money}

/** The Redis caches: a miss fetches from MariaDB and stores, a hit returns what was stored. */
class CachesTest {
  @Test def offerAndOrganizationCachesFetchOnAMissAndServeTheStoredValue() {
    val (_, org, offer) = csopUser()
    // The first find misses and loads the offer together with its organization's id and name.
    val fetched = OfferCache.find(offer.id).get
    assertEquals((offer.id, org.id, org.name), (fetched.id, fetched.orgId, fetched.orgName))
    OfferCache.store(offer.id, fetched.copy(orgName = "stored"))
    // The stored copy wins over the database values.
    assertEquals("stored", OfferCache.find(offer.id).get.orgName)
    assertEquals(None, OfferCache.find("no-such-offer-" + uid))
    // Gift offers map to the csop URL segment.
    assertEquals("csop", Offer.parseOfferTypeForUrl("GiftOffer"))
    // Money survives a JSON round trip with all four decimal places.
    assertEquals(Some(Money("12.3456")), Jsonable.unmarshall[Money](Jsonable.marshall(Money("12.3456"))))
    assertEquals(org.name, OrganizationCache.find(org.id).get.name)
    OrganizationCache.store(org.id, OrganizationCache.find(org.id).get.copy(name = "stored"))
    assertEquals("stored", OrganizationCache.find(org.id).get.name)
    OfferCache.remove(offer.id); OrganizationCache.remove(org.id)
  }

  @Test def alertNoticeAndLoginCaches() {
    val (user, _, offer) = csopUser()
    // A new user has no cached alerts until one is stored.
    assertEquals(None, UserAlertCache.find(user.id))
    val alert = tx { NormalUser.find(user.id).get.createChangePasswordAlert() }
    UserAlertCache.store(user.id, alert)
    assertEquals(List(alert.id), UserAlertCache.find(user.id).get.alerts.map(_.id))
    UserAlertCache.remove(user.id)

    val notice = IpoNotice(offer.id, optIn = true)
    val key = "test.notice." + uid
    // Writes the notice's cache form directly and reads it back through NoticeCache.fromCache,
    // which must rebuild an equal notice.
    SharedStore.put(key, notice.toCache, 60)
    assertEquals(notice, NoticeCache.fromCache(SharedStore.get(key).get))
    SharedStore.delete(key)
    // With priceAt set to Long.MaxValue, the notice's link points at the offer's countdown URL.
    assertEquals(CoreConfig.countdownUrl(offer.id), (IpoNotice(offer.id, priceAt = Long.MaxValue).html \\ "a" \ "@href").text)

    val email = tx { NormalUser.find(user.id).get.primaryEmailAddress.address }
    val block = tx { NormalUser.find(user.id).get.blockId }
    // The login cache starts empty and is filled only by hydrating the user's block.
    assertEquals(None, CachedLogins.find(email))
    com.meltatia.model.hibernate.Hibernate.txReadOnly { NormalUser.cache.hydrateLoginCache(block.toInt) }
    assertEquals(user.id, CachedLogins.find(email).get.userId)
    CachedLogins.remove(email)
  }
}
