/*
 * Persists dividend announcements as the AnnouncedDividend subtype of AnnouncedCorporateAction,
 * with Crud supplying persistence.
 */
package com.meltatia.model.unsorted

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value = "AnnouncedDividend")
class AnnouncedDividend extends AnnouncedCorporateAction {
}

object AnnouncedDividend extends Crud[AnnouncedDividend] {
}
