/*
 * A LocalPageSet subtype, kept in the page_sets table with type column DefaultPageSet.
 */
package com.meltatia.model.page_set

import javax.persistence.{Entity, DiscriminatorValue}
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value = "DefaultPageSet")
class DefaultPageSet extends LocalPageSet

object DefaultPageSet extends Crud[DefaultPageSet]
