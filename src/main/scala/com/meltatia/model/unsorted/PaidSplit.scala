/*
 * Entity subtype of CompletedCorporateAction, discriminator "PaidSplit", with a Crud companion
 * object.
 */
package com.meltatia
package model.unsorted

import javax.persistence.{Entity, DiscriminatorValue}

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("PaidSplit")
class PaidSplit extends CompletedCorporateAction

object PaidSplit extends Crud[PaidSplit]
