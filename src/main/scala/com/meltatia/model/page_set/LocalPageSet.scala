/*
 * A PageSet subtype whose rows share page_sets, marked by type LocalPageSet.
 */
package com.meltatia.model.page_set

import javax.persistence.{Entity, DiscriminatorValue}
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value = "LocalPageSet")
class LocalPageSet extends PageSet

object LocalPageSet extends Crud[LocalPageSet]
