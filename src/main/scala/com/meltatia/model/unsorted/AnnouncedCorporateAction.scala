/*
 * Maps an announced corporate action to the announced_corporate_actions table, holding record,
 * payout and effective dates, an expected per-share dividend, old and new share amounts, a payment
 * time and an organization link. Subtypes share this single table and are told apart by the string
 * in its type column. The companion object gives Crud access.
 */
package com.meltatia.model.unsorted

import javax.persistence._
import org.joda.time.DateTime
import org.hibernate.annotations.Type
import scala.beans.BeanProperty
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended
import com.meltatia.util.Price
import com.meltatia.util.Shares
import com.meltatia.model.organization.Organization

@Entity
@Table(name = "announced_corporate_actions")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("AnnouncedCorporateAction")
class AnnouncedCorporateAction extends LObjectExtended {
  @BeanProperty
  @Column(name = "record_date")
  var recordDate: java.sql.Date = _

  @BeanProperty
  @Column(name = "payout_date")
  var payoutDate: java.sql.Date = _

  /**
   * The optional price is stored through a custom Hibernate type, and it starts as None rather
   * than null.
   */
  @BeanProperty
  @Column(name = "expected_dividend_per_share")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentPriceOption")
  var expectedDividendPerShare: Option[Price] = None

  @BeanProperty
  @Column(name = "effective_date")
  var effectiveDate: java.sql.Date = _

  /**
   * The old and new share amounts both start as None, so they stay unset until they are assigned.
   */
  @BeanProperty
  @Column(name = "old_share_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  var oldShareAmount: Option[Shares] = None

  @BeanProperty
  @Column(name = "new_share_amount")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  var newShareAmount: Option[Shares] = None

  @BeanProperty
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "paid_at")
  var paidAt: DateTime = _

  @BeanProperty
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "olap_dirty_at")
  var olapDirtyAt: DateTime = _

  @BeanProperty
  @Column(name = "stock_quote_id")
  var stockQuoteId: String = _

  /**
   * This lazy many-to-one uses organization_id, so the Organization loads only when first
   * accessed.
   */
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  var organization: Organization = _

}

object AnnouncedCorporateAction extends Crud[AnnouncedCorporateAction] {

}
