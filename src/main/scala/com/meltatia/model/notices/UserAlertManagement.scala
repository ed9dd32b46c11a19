/*
 * Creates, stores and lists alerts for the one user that the mixing class supplies through `user`.
 * Each create method builds an alert of the requested subclass with createUserAlert, which sets
 * its action object, the shared-alert class names it suppresses, its template parameters and its
 * creation time. The alert is then either saved, or given a generated id and kept only in
 * UserAlertCache. findAlerts merges saved, cached and offer-level shared alerts, drops superseded,
 * overridden and dismissed ones, and returns them newest first.
 */
package com.meltatia.model.notices

import com.meltatia.util.Formatting
import com.meltatia.cache.alert.UserAlertCache
import com.meltatia.model.user.NormalUser
import com.meltatia.model.offer.{CsopOffer, AllocatedOffer, Offer}
import com.meltatia.util.{IdFactory, Money, TimeSource}
import org.hibernate.criterion.Restrictions
import org.hibernate.criterion.Restrictions._
import com.meltatia.model.LObject
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.config.CoreConfig
import collection.JavaConversions._

trait UserAlertManagement extends Formatting {
  def user: NormalUser

  /**
   * An offer with a null organization is fetched again by id; the `.get` throws if no offer with
   * that id is found.
   */
  def issuerNameTemplateParam(offer: Offer): (String, String) = {
    // reload the offer when its organization isn't loaded
    val curOffer = if (offer.organization != null) offer else Offer.find(offer.id).get
    "alert-issuer-name" -> curOffer.organization.name
  }

  private def createUserAlert[A <: UserAlert](actionObject: LObject, overrideTypes: List[Class[_]], templateParams: (String, String)*)(implicit m: Manifest[A]): A = {
    // The alert is instantiated from the manifest's erased class through its no-argument
    // constructor, so every alert subclass used here needs one.
    val alert = m.erasure.newInstance.asInstanceOf[A]
    alert.actionObject = actionObject
    // For example, List(classOf[SharesAllocatedAlert], classOf[PassiveReconfirmAlert]) is stored
    // as "SharesAllocatedAlert,PassiveReconfirmAlert". findAlerts compares these names with shared
    // alerts' simple class names.
    alert.overrideSharedTypes = overrideTypes.map(_.getSimpleName).mkString(",")
    // A pair ("k", "v") becomes "k->v", and two pairs become "k->v;k2->v2".
    alert.templateParams = templateParams.map(p => "%s->%s".format(p._1, p._2)).mkString(";")
    alert.createdAt = TimeSource.newDateTime
    alert.user = this.user
    alert
  }

  private def createAndCacheUserAlert[A <: UserAlert](actionObject: LObject, overrideTypes: List[Class[_]], templateParams: (String, String)*)(implicit m: Manifest[A]): A = {
    val alert = createUserAlert[A](actionObject, overrideTypes, templateParams: _*)
    // Cached alerts are never saved, so their id comes from IdFactory rather than from
    // persistence.
    alert.id = IdFactory.generateId
    UserAlertCache.store(user.id, alert)
    alert
  }

  private def createAndSaveUserAlert[A <: UserAlert](actionObject: LObject, overrideTypes: List[Class[_]], templateParams: (String, String)*)(implicit m: Manifest[A]): A = {
    val alert = createUserAlert[A](actionObject, overrideTypes, templateParams: _*)
    alert.save
    alert
  }

  /**
   * Only unexpired shared alerts are returned, meaning expiresAt is null or not before now. With a
   * trigger, only alerts on that object are matched. Without one, only alerts with no action
   * object are matched.
   */
  private def findSharedAlerts(trigger: Option[Polymorph] = None): java.util.List[SharedAlert] = {
    val baseQuery = SharedAlert.criteria()
      .add(or(isNull("expiresAt"), ge("expiresAt", TimeSource.newDateTime)))
    val query = trigger match {
      case Some(t) => baseQuery.add(Restrictions.eq("actionObject", t))
      case _ => baseQuery.add(isNull("actionObject"))
    }
    query.list.asInstanceOf[java.util.List[SharedAlert]]
  }

  def dismissAlert(alert: Alert) {
    alert.dismiss(user)
  }

  def findAlerts(): Iterable[Alert] = {
    val userAlerts =
      // Here a user alert counts as unexpired only when expiresAt is strictly after now.
      UserAlert.findByHQL("from UserAlert as N where N.user = :user AND (N.expiresAt IS NULL OR N.expiresAt > :expires)",
        ("user" -> user), ("expires" -> TimeSource.newDateTime))

    // all shared alerts for offers the user has indications for, that he hasn't already dismissed, and that he likely hasn't overridden
    val offerAlerts =
      user.findIpoReservationOrders.flatMap(invoice =>
        findSharedAlerts(Some(new Polymorph(invoice.offerId, classOf[Offer].getSimpleName)))
      )

    def validCachedAlert(alert: UserAlert) = {
      // A cached alert is hidden when a saved alert of the same class exists for the same action
      // object id, so the saved copy takes precedence.
      !userAlerts.exists(userAlert => (userAlert.getClass == alert.getClass) && (userAlert.actionObject.objectId == alert.actionObject.objectId))
    }
    val cachedAlerts = UserAlertCache.find(user.id).map(_.alerts.map(_.toAlert).filter(validCachedAlert))

    // Base offer shared alerts
    def validSharedAlert(s: SharedAlert) = {
      // For example, a saved PassiveWithdrawAlert on an offer hides that offer's shared
      // SharesAllocatedAlert.
      !userAlerts.exists(userAlert => (userAlert.actionObject.objectId == s.actionObject.objectId) &&
        userAlert.overrideSharedTypesList.contains(s.getClass.getSimpleName))
    }

    val sharedAlerts = offerAlerts.filter(validSharedAlert)

    val dismissedAlerts = AlertDismissal.findAllByProperty("user" -> user)
      .map(_.alert.id)
    val validSharedAlerts = sharedAlerts.filter(s => !dismissedAlerts.contains(s.id))
    // cachedAlerts is None when the cache holds nothing for this user, which adds no alerts. The
    // merged list is then sorted by createdAt in milliseconds and reversed, so the newest alert
    // comes first.
    val validUserAlerts = (userAlerts ++ cachedAlerts.getOrElse(Nil)).filter(!_.dismissed)
    (validUserAlerts ++ validSharedAlerts).sortBy(a => a.createdAt.getMillis).reverse
  }

  def createSignupSuccessAlert(offer: AllocatedOffer) =
    createAndSaveUserAlert[SignupSuccessAlert](offer, Nil, issuerNameTemplateParam(offer), "countdown-link [href]" -> CoreConfig.countdownUrl(offer.id))

  def createCsopSignupSuccessAlert(offer: CsopOffer) =
    createAndSaveUserAlert[CsopSignupSuccessAlert](offer, Nil, issuerNameTemplateParam(offer))

  def createPassiveWithdrawAlert(offer: AllocatedOffer) =
    createAndSaveUserAlert[PassiveWithdrawAlert](offer, List(classOf[SharesAllocatedAlert]), issuerNameTemplateParam(offer))

  /**
   * Inside the pricing window the alert is only cached; otherwise it is saved. Either way it
   * suppresses the offer's shared allocation and passive reconfirm alerts.
   */
  def createActiveWithdrawAlert(offer: AllocatedOffer, inPricingWindow: Boolean = false) =
    if (inPricingWindow)
      createAndCacheUserAlert[ActiveWithdrawAlert](offer, List(classOf[SharesAllocatedAlert], classOf[PassiveReconfirmAlert]), issuerNameTemplateParam(offer))
    else
      createAndSaveUserAlert[ActiveWithdrawAlert](offer, List(classOf[SharesAllocatedAlert], classOf[PassiveReconfirmAlert]), issuerNameTemplateParam(offer))

  def createActiveReconfirmAlert(offer: AllocatedOffer, inPricingWindow: Boolean = false) =
    if (inPricingWindow)
      createAndCacheUserAlert[ActiveReconfirmAlert](offer, Nil, issuerNameTemplateParam(offer))
    else
      createAndSaveUserAlert[ActiveReconfirmAlert](offer, Nil, issuerNameTemplateParam(offer))

  /**
   * Account-level alerts use the user itself as the action object.
   */
  def createChangePasswordAlert() =
    createAndSaveUserAlert[ChangePasswordAlert](user, Nil)

  def createChangeEmailAlert(email: String) =
    createAndSaveUserAlert[ChangeEmailAlert](user, Nil, "alert-new-email" -> email)

  def createDuplicateSsnAlert() =
    createAndSaveUserAlert[DuplicateSsnAlert](user, Nil)

  def createIpoAchRejectedAlert(offer: AllocatedOffer) =
    createAndSaveUserAlert[IpoAchRejectedAlert](offer, Nil)

  def createExperianFailed1Alert() =
    createAndSaveUserAlert[ExperianFailed1Alert](user, Nil)

  def createTransferFundsRequestAlert(amount: Money) =
    createAndSaveUserAlert[TransferFundsRequestAlert](user, Nil, "amount" -> amount.toCurrencyString)

  def createFundDepositRequestAlert(amount: Money) =
    createAndSaveUserAlert[FundDepositRequestAlert](user, Nil, "amount" -> amount.toCurrencyString)

}
