package com.meltatia.model.unsorted.behavior

import org.joda.time.DateTime
import com.meltatia.util.logging.Logging
import com.meltatia.util.{TimeSource, IdFactory, Formatting}
import com.meltatia.model.LObject
import com.meltatia.model.enums.TransactionMarker
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.organization.Organization
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.unsorted.Transaction
import com.meltatia.model.invoice.{TxAttributes, TransactionSource}

trait TransactionManagement extends Logging with Formatting {

  /**
   * Create all transactions this content creates for the issuance.  Transactions that mark entries that are
   * already transacted will be skipped; that is, you won't get duplicate transactions.  However, this makes
   * the assumption that once a marker has been used, it is "finished."  You can't "add" to the transactions
   * for that marker.  If you need to do that, create a new marker (with a new TransactionMarker id).
   *
   * @param effectiveTime date and time the transactions should take effect
   * @param existingMarkers a set of markers for entries for which this content has already been transacted
   * @return a list of transactions for this issuance
   */
  def createTransactions(effectiveTime: Option[DateTime] = None, existingMarkers: Set[TransactionMarker] = Set.empty): List[Transaction] = {
    // reload the transaction source
    val creator = txSource.txReload

    // get the organization
    val organization = creator.organization

    // get the attributes
    val attributes = txSource.txAttributeList()

    var result = List[Transaction]()

    attributes map { attribute =>
      // A marker found in existingMarkers skips both legs of its pair. With an empty set, every
      // attribute gets a pair.
      if (!(existingMarkers contains attribute.marker)) {
        val pair = createTxPair(organization, creator, attribute, effectiveTime)
        // Prepending puts each pair as destination then source, and later attributes come first.
        // For attributes A, B the result is [B dest, B source, A dest, A source].
        result = pair._1 :: result
        result = pair._2 :: result
      }
    }

    result
  }

  /**
   * Similar to <code>createTransactions</code>, but takes the attributes from the given function instead of
   * <code>txAttributeList</code>.
   *
   * @param effectiveTime date and time the transactions should take effect
   * @param existingMarkers a set of markers for entries for which this content has already been transacted
   * @return a list of transactions for this issuance
   */
  def createTransactionsFromFunction(effectiveTime: Option[DateTime] = None, existingMarkers: Set[TransactionMarker] = Set.empty)(
          txAttributes: () => List[TxAttributes]
          ): List[Transaction] = {

    // reload the transaction source
    val creator = txSource.txReload

    // get the organization
    val organization = creator.organization

    // get the attributes
    val attributes = txAttributes()

    var result = List[Transaction]()

    attributes map { attribute =>
      // Same skip rule and reversed ordering as createTransactions.
      if (!(existingMarkers contains attribute.marker)) {
        val pair = createTxPair(organization, creator, attribute, effectiveTime)
        result = pair._1 :: result
        result = pair._2 :: result
      }
    }

    result
  }

  /**
   * Create a reversing pair of transactions for an existing pair of transactions.
   *
   * @param txPair the pair of transaction to reverse
   * @param comment an optional comment to add on the reversing transactions
   * @param effectiveTime not used; if the original transaction had an effective time, the
   *                reversing transaction takes effect at the current time.  If the original
   *                transaction had no effective time, the reversing transaction will not either.
   */
  def reverseTransactionPair(txPair: List[Transaction], comment: Option[String], effectiveTime: Option[DateTime] = None) {

    // if any of them are already reversed, skip the whole thing
    // ? should it only skip that one, continuing to reverse any that are not reversed?
    if (txPair.foldLeft(false) {(z, transaction) => z || transaction.reversed}) {
      debug("At least one of the transactions in the pair is already reversed.  Not reversing.")
    } else {

      // create a common pairId
      val pairId = IdFactory.generateId()

      // All reversing legs share one timestamp, so the reversed pair takes effect at a single
      // instant.
      val effectiveNow = TimeSource.newDateTime

      // reverse each transaction, adding it to the same pair
      txPair foreach { originalTx =>
        debug("Reversing transaction %s.".format(originalTx.id))

        // An original comment "fee" with no given comment yields "fee (reversed)". A null original
        // with Some("x") yields "x".
        val newComment = "%s%s".format(
          if (originalTx.comment == null) "" else "%s ".format(originalTx.comment),
          if (comment.isDefined) comment.get else "(reversed)"
        )

        val reversingTx = new Transaction
        reversingTx.account = originalTx.account
        reversingTx.comment = newComment
        reversingTx.creator = originalTx.creator
        // Negating inside the Option keeps a missing amount missing instead of turning it into
        // zero.
        reversingTx.dollarAmount = originalTx.dollarAmount map { money => -money }
        reversingTx.shareAmount = originalTx.shareAmount map {shares => -shares}

        // point from new to original
        reversingTx.reversalOf = originalTx

        // Reversals of transactions with no effective time also get none, so they match
        // cancelTransactions too.
        if (originalTx.effectiveTime != null) {
          reversingTx.effectiveTime = effectiveNow
        }
        reversingTx.organization = originalTx.organization
        reversingTx.marker = originalTx.marker
        reversingTx.pairId = pairId
        reversingTx.save()

        // mark the original transaction as reversed
        originalTx.setReversed(true)
        // The original is flagged only after its reversal is saved. This flag is what makes a
        // second call skip the pair.
        originalTx.save()
      }
    }
  }

  private def createTxPair(organization: Organization, creator: TransactionSource, attributes: TxAttributes, effectiveTime: Option[DateTime]) = {
    // create a common pairId
    val pairId = IdFactory.generateId()

    val source = new Transaction
    source.organization = organization
    // The creator must be an LObject, or this cast throws ClassCastException.
    source.creator = Polymorph.toPolymorph(creator.asInstanceOf[LObject])
    source.account = attributes.source.owner
    source.dollarAmount = Some(attributes.dollarAmount)
    source.shareAmount = Some(attributes.shareAmount)
    source.marker = attributes.marker
    source.pairId = pairId
    // Without an effective time the column stays null, and cancelTransactions can later
    // soft-delete the row.
    if (effectiveTime.isDefined) source.effectiveTime = effectiveTime.get
    source.save()

    val destination = new Transaction
    destination.organization = organization
    destination.creator = Polymorph.toPolymorph(creator.asInstanceOf[LObject])
    destination.account = attributes.destination.owner
    // The destination leg carries the negated amounts, so the pair sums to zero. A dollarAmount of
    // 100 gives 100 on the source leg and -100 here.
    destination.dollarAmount = Some(-attributes.dollarAmount)
    destination.shareAmount = Some(-attributes.shareAmount)
    destination.marker = attributes.marker
    destination.pairId = pairId
    if (effectiveTime.isDefined) destination.effectiveTime = effectiveTime.get
    destination.save()

    (source, destination)
  }

  protected def txSource : TransactionSource

  def cancelTransactions(when: DateTime = TimeSource.newDateTime) {
    // Only rows still without an effective time and not yet deleted are touched. Rows already
    // deleted keep their earlier deleted_at.
    val sql = "UPDATE transactions SET deleted_at = ? WHERE creator_id = ? AND effective_time IS NULL and deleted_at IS NULL"

    Querulous.execute(sql, when.toTimestampGMT, txSource.id)
  }

}
