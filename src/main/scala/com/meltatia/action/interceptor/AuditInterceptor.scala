/*
 * Audits the outermost call to any method annotated with Audit on the current thread, whether that
 * call returns or throws. invoke marks the thread as busy, passes the call down the interceptor
 * chain, and then has dispatchAuditableEvent build an AuditableEvent for Camel to queue. The
 * event's user and tracking ids come from the security context, and its offer id and labelled
 * params come from arguments tagged with AuditField. The returned value or the thrown Throwable
 * becomes the event's result. Audited calls nested inside another audited call on the same thread
 * pass through without an event of their own.
 */
package com.meltatia.action.interceptor

import java.lang.annotation.Annotation
import org.aopalliance.intercept.MethodInvocation
import org.springframework.security.core.context.SecurityContextHolder
import com.meltatia.action.{Audit, AuditField}
import com.meltatia.auth.Session
import com.meltatia.model.offer.{IpoOffer, DirectOffer, Offer}
import com.meltatia.queue.camel.Camel
import com.meltatia.util.{Money, Shares, Formatting}
import com.meltatia.util.logging.Logging
import com.meltatia.model.user.behavior.UserContainer
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.aip.AipSchedule
import com.meltatia.model.aip.behavior.AipManagement

class AuditInterceptor(next: Interceptor) extends Interceptor(next) with Logging with Formatting {

  /**
   * Per-thread flag that is true while an audited call is in progress; it starts false, so each
   * thread's first audited call claims it.
   */
  val first = new ThreadLocal[Boolean]() {
    override def initialValue = false
  }

  override def invoke(mi: MethodInvocation): AnyRef = {

    // A nested audited call sees the flag already set and only delegates, so one outer call yields
    // exactly one event.
    val iAmFirst: Boolean = !first.get && mi.getMethod.getAnnotation(classOf[Audit]) != null

    try {
      if (iAmFirst) first.set(true)
      val result = nextInterceptor.invoke(mi)

      // An audit failure does not change the outcome of a call that succeeded.
      if (iAmFirst) try { dispatchAuditableEvent(mi, result) } catch { case e: Exception => warn("unable to audit %s".format(mi.getMethod.getName), e) }

      result
    } catch {
      case t: Throwable =>
        // The Throwable itself is recorded as the result, then rethrown unchanged to the caller.
        if (iAmFirst) dispatchAuditableEvent(mi, t)
        throw t
    } finally {
      // Clearing the flag in finally means a thread reused after a failed call can audit again.
      if (iAmFirst) first.set(false)
    }
  }

  def dispatchAuditableEvent(mi: MethodInvocation, result: AnyRef): Unit = {

    val tag: Audit = mi.getMethod.getAnnotation(classOf[Audit])
    val methodName = mi.getMethod.getName

    if (tag != null) {

      val (userIdFromSessionContext, trackingId) = lookupUserIdAndTrackingId
      val (userIdFromParams, offerId, params) = extractOfferIdAndParams(mi)

      val resultOption: Option[String] = result match {
        case null => None
        case _ => Some(String.valueOf(result))
      }

      // Precedence is the session user, then an argument tagged "userId", then the target object:
      // a UserContainer's user, or the owner of an AipManagement's schedule reloaded by id inside
      // Hibernate.txNestable.
      val userId = userIdFromSessionContext.orElse(
        userIdFromParams.orElse(
          mi.getThis match {
            case userContainer: UserContainer =>
              Some(userContainer.user.id)
            case aipManagement: AipManagement =>
              val aipSchedule = aipManagement.aipSchedule
              Some(Hibernate.txNestable {
                AipSchedule.find(aipSchedule.id).get.user.id
              })
            case _ =>
              None
            }
          ))

      val event = AuditableEvent(userId = userId,
        offerId = offerId,
        category = tag.category,
        subcategory = tag.subcategory,
        description = tag.description,
        pid = trackingId,
        params = params,
        result = resultOption)
      enqueue(event)
    }
  }

  def lookupUserIdAndTrackingId: (Option[String], Option[String]) = {

    val authentication = SecurityContextHolder.getContext.getAuthentication
    // With no authentication or no details, both ids are None; otherwise the details must be a
    // Session, and its null fields become None.
    if (authentication != null && authentication.getDetails != null) {
      val session = authentication.getDetails.asInstanceOf[Session]
      (Option.apply(session.userId), Option.apply(session.trackingId))
    } else {
      (None, None)
    }
  }

  def extractOfferIdAndParams(mi: MethodInvocation): (Option[String], Option[String], List[String]) = {

    var userId: Option[String] = None
    var offerId: Option[String] = None
    var params: List[String] = List.empty[String]
    val annotations: Array[Array[Annotation]] = mi.getMethod.getParameterAnnotations
    val arguments: Array[AnyRef] = mi.getArguments

    for (offset <- 0 until annotations.length) {

      val fieldAnnotations: Array[Annotation] = annotations(offset)
      if (!fieldAnnotations.isEmpty) {

        // Only the first AuditField on a parameter counts; a later "offerId" or "userId" parameter
        // overwrites an earlier one.
        for (annotation <- fieldAnnotations.filter(_.isInstanceOf[AuditField]).headOption) {

          val name = annotation.asInstanceOf[AuditField].value
          name match {

            case "offerId" => offerId = toOfferId(arguments(offset))
            case "userId" => userId = toUserId(arguments(offset))
            case _ =>
                          val value = toString(arguments(offset))
                          // Other names keep parameter order as "name:value"; for example, a Money
                          // argument tagged "amount" gives "amount:" followed by its currency
                          // string.
                          params = params ::: List("%s:%s".format(name, value))
          }
        }
      }
    }
    (userId, offerId, params)
  }

  def toUserId(value: AnyRef): Option[String] =
    value match {
      case null => None
      case userId: String => Some(userId)
      // A non-String, non-null value aborts auditing with an exception.
      case _ => throw new RuntimeException("don't know how to extract an userId out of a %s".format(String.valueOf(value)))
    }

  def toOfferId(value: AnyRef): Option[String] =
    value match {
      case null => None
      case offerId: String => Some(offerId)
      case offer: DirectOffer => Some(offer.id)
      case offer: IpoOffer => Some(offer.id)
      case offer: Offer => Some(offer.id)
      // A Throwable argument yields its stack trace as the offer id.
      case t: Throwable => Some(t.getStackTraceString)
      case _ => throw new RuntimeException("don't know how to extract an offerId out of a %s".format(String.valueOf(value)))
    }

  def toString(value: AnyRef): String =
    value match {
      case null => ""
      case m: Money => m.toCurrencyString
      case s: String => s
      case s: Shares => s.toShareString
      case _ => String.valueOf(value)
    }

  def enqueue(event: AuditableEvent) = Camel.enqueue(event)
}
