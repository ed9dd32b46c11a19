/*
 * Entity subtype of CompletedCorporateAction, persisted with discriminator "PaidDividend";
 * companion extends Crud.
 */
package com.meltatia
package model.unsorted

import javax.persistence.{Entity, DiscriminatorValue}

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("PaidDividend")
class PaidDividend  extends CompletedCorporateAction

object PaidDividend extends Crud[PaidDividend]
