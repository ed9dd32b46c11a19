package com.meltatia.cache.notice

import scala.xml.NodeSeq
import com.meltatia.i18n.Bundle._
import com.meltatia.util.TimeSource
import com.meltatia.config.CoreConfig

/** opt-in/opt-out notice for an IPO offer */
case class IpoNotice(offerId: String, optIn: Boolean = false, priceAt: Long = TimeSource.currentTimeMillis) extends NoticeCache {

  def htmlForOptIn: NodeSeq =
    <div class="notice ipo opt_in">
      <h2> { notice.getString("ipo.opt_in.hero") } </h2>
      <h3> { notice.getString("ipo.opt_in.title") } </h3>
      <p> { notice.getString("ipo.opt_in.text") } </p>
    </div>

  def htmlForOptOut: NodeSeq =
    <div class="notice ipo opt_out">
      <h2> { notice.getString("ipo.opt_out.hero") } </h2>
      <h3> { notice.getString("ipo.opt_out.title") } </h3>
      <p> { notice.getString("ipo.opt_out.text") } </p>
    </div>

  def htmlForCountdownLink: NodeSeq =
    <div class="notice ipo before_close">
      <div class="left_column">
        <h2> { notice.getString("ipo.before_close.title") } </h2>
        <ul>
          <li> { notice.getString("ipo.before_close.within_range") } </li>
          <li> { notice.getString("ipo.before_close.outside_range") } </li>
        </ul>
      </div>
      <div class="right_column">
        <a href={ CoreConfig.countdownUrl(offerId) }> { notice.getString("ipo.before_close.link_text") } </a>
      </div>
    </div>

  /**
   * Renders HTML for the notice
   */
  override def html: NodeSeq = {
    val now = TimeSource.currentTimeMillis
    if (now <= priceAt) {
      htmlForCountdownLink
    } else if (optIn) {
      htmlForOptIn
    } else {
      htmlForOptOut
    }
  }
}
