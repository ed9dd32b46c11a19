/*
 * Maps rows of stock_quotes to price observations for a ticker, linked to an organization and
 * possibly a split announcement; the companion adds CRUD helpers plus a date-range query over
 * pricedAt.
 */
package com.meltatia.model.unsorted 

import com.meltatia.model.hibernate._
import com.meltatia.model.organization.Organization
import javax.persistence.{CascadeType, Column, Entity, Table, ManyToOne, FetchType}
import javax.persistence.{JoinColumn, OneToOne}
import com.meltatia.util.Price
import _root_.org.joda.time.DateTime
import org.hibernate.annotations.Type
import com.meltatia.model.LObjectExtended
import scala.beans.BeanProperty

@Entity
@Table(name = "stock_quotes")
class StockQuote extends LObjectExtended {

  @Column(name = "ticker")
  @BeanProperty var ticker: String = _

  @Column(name = "latest")
  @BeanProperty var latest: Boolean = _

  /**
   * Stored through a custom Hibernate type, so an absent price is None rather than null.
   */
  @Column(name = "value")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentPriceOption")
  @BeanProperty var value: Option[Price] = None

  @Column(name = "mechanism")
  @BeanProperty var mechanism: String = _ 

  @Column(name = "priced_at")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @BeanProperty var pricedAt: DateTime = _ 

  @ManyToOne(fetch=FetchType.LAZY)
  @JoinColumn(name="organization_id")
  @BeanProperty var organization: Organization = _

  /**
   * Joins on this row's own id column, read-only, so assigning it never writes a key.
   */
  @OneToOne(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY)
  @JoinColumn(name="id", updatable=false, insertable=false)
  @BeanProperty var splitAnnouncement: SplitAnnouncement = _
}

object StockQuote extends Crud[StockQuote] {

  /**
   * Both bounds are inclusive: a quote priced exactly at startDate or endDate is returned.
   */
  def findByDateRange(startDate: DateTime, endDate: DateTime) = {
    findByHQL("from StockQuote where :startDate <= pricedAt and pricedAt <= :endDate", 
      ("startDate", startDate),
      ("endDate", endDate))
  }

}
