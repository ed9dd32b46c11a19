package com.meltatia.model.unsorted

import javax.persistence._
import java.sql.{Date => javaSQLDate}
import com.meltatia.model.LObjectExtended
import beans.BeanProperty

import com.meltatia.model.hibernate.Crud

/**
 * A holiday
 */
@Entity
@Table(name = "holidays")
class Holiday extends LObjectExtended {
  /** the day of the holiday */
  @BeanProperty
  @Column(name = "`when`")
  var when: javaSQLDate = null

  /** what holiday is it anyway */
  @BeanProperty
  @Column(name = "name")
  var name: String = null

  /** is this a bank holiday  */
  @BeanProperty
  @Column(name = "bank")
  var bank: Boolean = false

  /** is the market closed for trading  */
  @BeanProperty
  @Column(name = "market")
  var market: Boolean = false

  /** is the market open for only half a day  */
  @BeanProperty
  @Column(name = "market_half_day")
  var marketHalfDay: Boolean = false

}

/**
 * The companion supplies Crud operations for Holiday rows; each flag defaults to false, so a row
 * saved without setting one stores false.
 */
object Holiday extends Crud[Holiday]
