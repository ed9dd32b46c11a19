package com.meltatia.model.user.rendering

import com.meltatia.model.user.{UserEvent, NormalUser}
import com.meltatia.config.CoreConfig

/**
 * Must be mixed into a NormalUser; isReferred is true if any event for this user id has a source
 * in the given list.
 */
trait BannerRendering {
  self:NormalUser =>

  /**
   * Are they referred from some banner source
   * @param sources the sources we want to search on
   * @return a boolean of whether they have been referred or not
   */
  def isReferred(sources: Seq[String] = CoreConfig.bannerSources): Boolean = !UserEvent.findAllByProperty("userId" -> this.id).filter{ e => sources.contains(e.source)}.isEmpty
}
