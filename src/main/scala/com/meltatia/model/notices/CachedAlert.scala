/*
 * Wraps an alert's id, subject and expanded content as a Cacheable, built from an Alert.
 */
package com.meltatia.model.notices

import com.meltatia.cache.Cacheable

class CachedAlert(id: String, subject: xml.NodeSeq, expandedContent: xml.NodeSeq) extends Cacheable

object CachedAlert {
  def apply(alert:Alert) =
    new CachedAlert(alert.id, alert.subject, alert.expandedContent)
}
