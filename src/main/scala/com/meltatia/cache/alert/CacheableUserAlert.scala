/*
 * Converts UserAlert objects to and from a flat cacheable record of strings, millis and flags. The
 * companion apply stores the alert's class by simple name, and toAlert looks that name up in a
 * registry of alert subclasses and instantiates it reflectively. Only registered classes can be
 * restored.
 */
package com.meltatia.cache.alert

import com.meltatia.model.notices._
import com.meltatia.cache.Cacheable
import com.meltatia.model.user.NormalUser
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.util.TimeSource._

//represents a cachable form of UserAlert
case class CacheableUserAlert(
  id:String,
	alertType : String,
	actionObjectId: String,
	actionObjectType: String,
	/**
	 * The number of milliseconds since the epoch when this alert was created.
	 */
	createdAtMillis : Long,
	/**
	 * The number of milliseconds since the epoch when this alert is supposed to expire.
	 */
	expiresAtMillis : Option[Long],
	templateParams : String,
	userId : String,
	dismissed : Boolean,
	overrideSharedTypes : String)
	extends Cacheable
{

  def toAlert : UserAlert =
  {

    // Map apply throws NoSuchElementException when alertType is not a registered simple name.
    val m = CacheableUserAlert.manifests(alertType)
    // Reflection needs an accessible no-argument constructor on the alert class.
    val result = m.erasure.newInstance().asInstanceOf[UserAlert]
    result.id = id
    result.actionObject = new Polymorph(actionObjectId,actionObjectType)
		result.createdAt = newDateTime(createdAtMillis)
		// A missing expiry becomes null, matching apply, which reads a null expiresAt as None.
		result.expiresAt = expiresAtMillis
        .map { l =>
          newDateTime(l) 
        }
        .getOrElse(null)
		result.templateParams = templateParams

		// Only the user id is restored; no other field of this new NormalUser is set here.
		result.user = new NormalUser
    result.user.id = userId

		result.dismissed = dismissed
		result.overrideSharedTypes = overrideSharedTypes

    result
  }
}

object CacheableUserAlert
{
  val klasses = List(classOf[SignupSuccessAlert], classOf[PassiveWithdrawAlert], classOf[ActiveWithdrawAlert],
    classOf[ActiveReconfirmAlert], classOf[ChangeEmailAlert], classOf[IpoAchRejectedAlert], classOf[ExperianFailed1Alert],
    classOf[TransferFundsRequestAlert], classOf[FundDepositRequestAlert])

  /**
   * Keys each class by its simple name, the same string apply stores as alertType, e.g.
   * "ChangeEmailAlert".
   */
  val manifests: Map[String, Manifest[_ <: UserAlert]] = klasses.map { k  =>
    k.getSimpleName() -> Manifest.classType(k)
  }.toMap

  def apply(alert:UserAlert) = {
    new CacheableUserAlert(alert.id,
      alert.getClass.getSimpleName,
      alert.actionObject.objectId,
      alert.actionObject.objectType,
      alert.createdAt.getMillis,
      Option(alert.expiresAt).map(_.getMillis),
      alert.templateParams,
      alert.user.id,
      alert.dismissed,
      alert.overrideSharedTypes)
  }
}
