package com.meltatia.model.ach

import behavior.{FundingService, FundRequestRejection, ReverseManagement}
import com.meltatia.model.enums._
import javax.persistence._
import org.hibernate.annotations.{Type}
import org.joda.time.{DateTime}
import com.meltatia.model._
import com.meltatia.model.invoice.{TxAttributes, TransactionSource, Invoice}
import beans.BeanProperty
import com.meltatia.util.Money
import finder.FundRequestFinders
import hibernate.Crud
import job.{FundingBatch, SimpleFundingBatch}
import organization.Organization
import user.accessor.FundRequestTxTypeFinder
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.unsorted.behavior.TransactionManagement

/**
 * This class implements a fund request.
 */
@Entity
@Table(name = "fund_requests")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("FundRequest")
class FundRequest extends LObjectExtended with TransactionSource {

  /**
   * The response code.
   */
  @Column(name = "response_code")
  @BeanProperty
  var responseCode: String = null

  /**
   * The authorization code.
   */
  @Column(name = "authorization_code")
  @BeanProperty
  var authorizationCode: String = null

  /**
   * The state of the fund request.
   */
  @Column(name = "state")
  @Enumerated(EnumType.STRING)
  @BeanProperty
  var state: FundRequestState = FundRequestState.unknown

  /**
   * The transaction amount.
   */
  @Column(name = "dollar_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentMoney")
  @BeanProperty
  var dollarAmount: Money = 0

  /**
   * A comment.
   */
  @Column(name = "comment")
  @BeanProperty
  var comment: String = null
  /**
   * Kept apart from fundingBatch below; each has its own column and batch type.
   */
  @JoinColumn(name = "simple_funding_batch_id")
  @ManyToOne(fetch = FetchType.LAZY)
  @BeanProperty
  var simpleFundingBatch: SimpleFundingBatch = null

  @Column(name = "nacha_marker")
  @BeanProperty
  var nachaMarker: String = null
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "invoice_id")
  @BeanProperty
  var invoice: Invoice = null
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "ach_submission_id")
  @BeanProperty
  var achSubmission: AchSubmission = null
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "funding_batch_id")
  @BeanProperty
  var fundingBatch: FundingBatch = null

  /**
   * Self-reference to the fund request that caused this one. It is separate from reversalOf.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "triggered_by_id")
  @BeanProperty
  var triggeredBy: FundRequest = null
  @Column(name = "funded_at")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty
  var fundedAt: DateTime = null


  /**
   * If fund request rejected, would be populated.
   */
  @Column(name = "rejected_at")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty
  var rejectedAt: DateTime = null

  
  /**
   * The funding batch deadline.
   */
  @Column(name = "funding_batch_deadline")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty
  var fundingBatchDeadline: DateTime = null

  /**
   * Auxiliary field that marks if this fund request is debit or credit.
   * Note that debitOrCredit must be set explicitly during fund request creation.
   * The verification of the value presence is done in the functions which consume
   * this value(e.g. "txAmount").
   * For more info refer to com.meltatia.model.enums.DebitOrCredit
   */
  @Column(name = "debit_or_credit")
  @Enumerated(EnumType.STRING)
  @BeanProperty
  var debitOrCredit: DebitOrCredit = null

  /**
   * Auxiliary field, allows to define what is the sub type of fund request.
   */
  @Column(name = "sub_type")
  @Enumerated(EnumType.STRING)
  @BeanProperty
  var subType: FundRequestSubType = null

  /**
   * A reference to reversed fund request (if such exists).
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "reversal_of_id")
  @BeanProperty
  var reversalOf: FundRequest = null

  /**
   * JPA optimistic lock. Hibernate bumps this on each update and rejects an update from a stale
   * copy, so don't set it by hand.
   */
  @Version
  @Column(name = "lock_version")
  @BeanProperty
  var lockVersion: Long = 0;

  @Column(name = "liquidate_at")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty
  var liquidateAt: DateTime = null

  def txReload: TransactionSource = {
    // Reads the row again by id instead of returning this instance, so callers see the stored
    // state.
    FundRequest.find(id).get
  }

  def organization: Organization = {
    // The invoice is lazy and may be null, so this throws a NullPointerException when no invoice
    // is linked.
    invoice.organization
  }

  def txOriginator: LObject = {
    invoice
  }

  def txAmount: Money = {
    // Fails fast when debitOrCredit was never set, so an unsigned amount never reaches a
    // transaction. Debits come out negative: a debit with dollarAmount 25.00 gives -25.00, and a
    // credit gives +25.00.
    if (debitOrCredit == null) throw new RuntimeException("ERROR: null value for debitOrCredit for instance of %s".format(entityType.getSimpleName))
    if (debitOrCredit.isDebit)
      -dollarAmount
    else
      dollarAmount
  }

  /**
   * Every row shares one table and is told apart by the "type" column. Subtypes flip these flags,
   * and the plain base row reports false for all three.
   */
  def isCashAccountFundRequest: Boolean = false

  def isAchFundRequest: Boolean = false

  def isCreditCardFundRequest: Boolean = false

  /**
   * Return a tx attribute list.
   * @return The list.
   */
  def txAttributeList(): List[TxAttributes] = {
    // The base type has no attribute list. Any subtype whose transactions need attributes must
    // override this, or the call fails at run time.
    throw new UnsupportedOperationException("unhandled operation for type, %s".format(entityType.getSimpleName))
  }
}

/**
 * The implicit conversions below let role methods be called directly on a FundRequest instance.
 */
object FundRequest extends Crud[FundRequest] with ActionProxyFactory {
  /**
   * Prepare this target to vend the other functions in the TransactionManagement role as if the target
   * itself performed these roles
   * @param target A FundRequest
   * @return TransactionManagement wrapper
   */
  implicit def request2transaction(target: FundRequest): TransactionManagement =
    proxy {
      new TransactionManagement {
        def txSource = target
      }
    }

  /**
   * The proxied FundingService role.
   */
  val service: FundingService = proxy {
    new FundingService {}
  }

  /**
   * Prepare this target to vend the other functions in the ReverseManagement role as if the
   * target itself performed these roles.
   */
  implicit def request2reverse(target: FundRequest): ReverseManagement =
    proxy {
      new ReverseManagement {
        def fundRequest = target
      }
    }

  /**
   * Prepare this target to vend the other functions in the FundRequestRejection role as if the
   * target itself performed these roles.
   */
  implicit def request2rejection(target: FundRequest): FundRequestRejection =
    proxy {
      new FundRequestRejection {
        def fundRequest = target
      }
    }

  /**
   * The FundRequestFinders role for this object
   */
  implicit def object2finders(target: FundRequest): FundRequestFinders = proxy {
    new FundRequestFinders {
      def fundRequest = target
    }
  }

  /**
   * The FundRequestTxTypeFinder role for this object
   */
  implicit def request2TxFinder(target: FundRequest): FundRequestTxTypeFinder = proxy {
    new FundRequestTxTypeFinder {
      def fundRequest = target
    }
  }
}
