/*
 * Persists split announcements as announced corporate actions whose discriminator column reads
 * SplitAnnouncement, with generic CRUD lookups through the companion.
 */
package com.meltatia.model.unsorted 

import com.meltatia.model.hibernate._

import javax.persistence.{Entity, DiscriminatorValue}

@Entity
@DiscriminatorValue("SplitAnnouncement")
class SplitAnnouncement extends AnnouncedCorporateAction

object SplitAnnouncement extends Crud[SplitAnnouncement]
