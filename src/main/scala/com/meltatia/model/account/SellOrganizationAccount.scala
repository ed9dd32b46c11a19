/*
 * Maps the selling organization's trans-pod account as a row of the shared account table, marked
 * by the type value SellOrganizationAccount.
 */
package com.meltatia.model.account

import com.meltatia.model.hibernate.Crud
import javax.persistence._

/**
 *
 * Trans-pod account of a selling organization
 *
 */

@javax.persistence.Entity
@DiscriminatorValue(value = "SellOrganizationAccount")
class SellOrganizationAccount extends TransPodAccount

object SellOrganizationAccount extends Crud[SellOrganizationAccount]
