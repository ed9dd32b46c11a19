/*
 * Declares the abstract entity behind every trans-pod account, with all subclasses sharing the
 * trans_pod_accounts table under single-table inheritance. The type column holds each subclass's
 * discriminator value, such as SellOrganizationAccount. Each row links an owner, an organization
 * and a billing detail.
 */
package com.meltatia.model.account

import com.meltatia.model.hibernate.{Polymorph, Crud}
import com.meltatia.model.LObjectExtended
import javax.persistence._
import org.hibernate.annotations.Columns
import com.meltatia.model.organization.Organization

import scala.beans.BeanProperty

/**
 *
 * Trans-pod accounts, kept in one table and told apart by the type column
 *
 */

@Entity
@Table(name= "trans_pod_accounts")
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type", discriminatorType=DiscriminatorType.STRING)
abstract class TransPodAccount extends  LObjectExtended with AccountSource{

  // The owner is stored across two columns, an id and a type, and is read and written through the
  // Polymorph user type.
  @Columns(columns = Array(new Column(name = "owner_id"), new Column(name = "owner_type")))
  @org.hibernate.annotations.Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType")
  @BeanProperty
  var owner: Polymorph = _

  /**
   * Lazy fetching loads the organization only on first access, which needs an open Hibernate
   * session.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name="organization_id")
  @BeanProperty
  var organization: Organization = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name="billing_detail_id")
  @BeanProperty
  var billingDetail: TransPodBillingDetail = _

}

object TransPodAccount extends Crud[TransPodAccount]
