/*
 * Turns a persisted entity into a serializable reference made of its id and a simple class name,
 * and resolves that reference back into an entity. The companion's implicit conversion builds the
 * reference from an LObject. toLObject reverses it by matching the name against the companion's
 * constants and calling that type's find. toInstance loads through the current Hibernate session
 * by the requested type. A null object converts to the shared NullPolymorph.
 */
package com.meltatia.model.hibernate

import com.meltatia.model._
import account._
import ach.FundRequest
import accounting_user.AccountingUser
import com.meltatia.util.Jsonable
import com.meltatia.model.user.{NormalUser, BaseUser, User}
import com.meltatia.model.invoice.{InvoiceLineItem, Invoice}
import com.meltatia.model.trade.TradeInfo
import scala.reflect.Manifest
import javax.persistence.Table
import com.meltatia.model.dbank.DBankSubmission


class Polymorph(
                 var objectId: String = null
                 , var objectType: String = null
                 ) extends Jsonable {
  /**
   * Looks up the runtime class of T with the stored id in the current session and ignores
   * objectType. Because of erasure the cast to T is unchecked.
   */
  def toInstance[T]()(implicit mf: Manifest[T]): T = Hibernate.currentSession.get(mf.erasure, objectId).asInstanceOf[T]

  def toLObject: LObject = {
    // each known table type is looked up through its own Crud companion
    objectType match {
      case Polymorph.AccountType => Account.find(objectId).get
      case Polymorph.TransPodAccountType => TransPodAccount.find(objectId).get
      case Polymorph.FundRequestType => FundRequest.find(objectId).get
      case Polymorph.InvoiceLineItemType => InvoiceLineItem.find(objectId).get
      case Polymorph.InvoiceType => Invoice.find(objectId).get
      case Polymorph.AccountingUserType => AccountingUser.find(objectId).get
      case Polymorph.UserType => NormalUser.find(objectId).get
      case Polymorph.TradeInfoType => TradeInfo.find(objectId).get

      case Polymorph.BankAccountType => BankAccount.find(objectId).get
      case Polymorph.BuyAccountType => BuyAccount.find(objectId).get
      case Polymorph.SellAccountType => SellAccount.find(objectId).get
      case Polymorph.CashAccountType => CashAccount.find(objectId).get
      case Polymorph.BuyOrganizationAccountType => BuyOrganizationAccount.find(objectId).get
      case Polymorph.TreasuryOrganizationAccountType => TreasuryOrganizationAccount.find(objectId).get

      case Polymorph.DBankSubmissionsType => DBankSubmission.find(objectId).get

      // Any name without a case lands here, including BankTransPodAccountType and
      // CashTransPodAccountType. The exception message contains the unmatched name, which is
      // "null" for NullPolymorph.
      case _ => throw new RuntimeException("don't know how to manually lookup a %s.  How about editing Polymorph.scala and adding me?".format(objectType))
    }
  }

  /**
   * A resolved entity that is not a BaseUser fails here with a ClassCastException.
   */
  def toUser = toLObject.asInstanceOf[BaseUser]
}

/**
 * With objectType null, toLObject on this object always reaches the default case and throws.
 */
object NullPolymorph extends Polymorph(null, null)

object Polymorph {
  /**
   * These are simple names without packages, so they must equal what findTable returns for stored
   * rows to resolve.
   */
  val AccountType = classOf[Account].getSimpleName
  val BankAccountType = classOf[BankAccount].getSimpleName
  val BankTransPodAccountType = classOf[BankTransPodAccount].getSimpleName
  val BuyAccountType = classOf[BuyAccount].getSimpleName
  val BuyOrganizationAccountType = classOf[BuyOrganizationAccount].getSimpleName
  val TreasuryOrganizationAccountType = classOf[TreasuryOrganizationAccount].getSimpleName

  val CashAccountType = classOf[CashAccount].getSimpleName
  val CashTransPodAccountType = classOf[CashTransPodAccount].getSimpleName
  val SellAccountType = classOf[SellAccount].getSimpleName

  /**
   * The name comes from User, but toLObject loads this type through NormalUser.find.
   */
  val UserType = classOf[User].getSimpleName
  val AccountingUserType = classOf[AccountingUser].getSimpleName
  val TradeInfoType = classOf[TradeInfo].getSimpleName
  val TransPodAccountType = classOf[TransPodAccount].getSimpleName
  val FundRequestType = classOf[FundRequest].getSimpleName
  val InvoiceLineItemType = classOf[InvoiceLineItem].getSimpleName
  val InvoiceType = classOf[Invoice].getSimpleName

  val DBankSubmissionsType = classOf[DBankSubmission].getSimpleName

  // walks up the superclass chain to the first class declaring a @Table annotation
  def findTable(clazz: Class[_]): Class[_] = {
    // For example, a subclass without @Table whose parent has it resolves to the parent. If no
    // class in the chain has it, getSuperclass eventually returns null and the next call throws.
    if (clazz.getDeclaredAnnotations.toList.filter(_.isInstanceOf[Table]).size > 0)
      clazz
    else
      findTable(clazz.getSuperclass)
  }

  implicit def toPolymorph(lObject: LObject): Polymorph =
    if (lObject != null) {
      val objectId = lObject.id
      // the class up the superclass chain that carries the table is taken as the polymorphic root
      val objectType = findTable(lObject.entityType).getSimpleName

      new Polymorph(objectId, objectType)
    }
    else {
      // null objects map to a shared placeholder instead of null
      NullPolymorph
    }

}
