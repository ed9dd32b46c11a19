/*
 * Hibernate entity for the gift_redemption_tokens table, holding a token string, cancel and redeem
 * times, an IP address, a failure count and lazy links to a user and a customer import file item.
 * Its companion object gets generic lookups from Crud.
 */
package com.meltatia.model.gift

import com.meltatia.model.LObjectExtended
import scala.beans.BeanProperty
import javax.persistence.{Table, Entity, Column, JoinColumn, ManyToOne, FetchType}
import com.meltatia.model.hibernate.Crud
import org.joda.time.DateTime
import com.meltatia.model.user.User
import org.hibernate.annotations.Type

@Entity
@Table( name="gift_redemption_tokens" )
class GiftRedemptionToken extends LObjectExtended {

  @Column( name="token_string" )
  @BeanProperty var tokenString: String = null

  /**
   * The time the item was canceled.
   */
  @Column( name="canceled_at" )
  @Type( `type` = "com.meltatia.model.hibernate.PersistentDateTime" )
  @BeanProperty var canceledAt: DateTime = null

  @Column( name="redeemed_at" )
  @Type( `type` = "com.meltatia.model.hibernate.PersistentDateTime" )
  @BeanProperty var redeemedAt: DateTime = null

  @Column( name="ip_addr" )
  @BeanProperty var ipAddr: String = null

  /**
   * Mapped through a custom Hibernate type, so an absent count is held as None rather than null.
   */
  @Column( name="fail_count" )
  @Type( `type` = "com.meltatia.model.hibernate.PersistentLongOption" )
  @BeanProperty var failCount: Option[Long] = None

  @Column( name="lock_version" )
  @Type( `type` = "com.meltatia.model.hibernate.PersistentLongOption" )
  @BeanProperty var lockVersion: Option[Long] = None


  /** Who has this freebie been associated with. **/
  @ManyToOne( fetch = FetchType.LAZY )
  @JoinColumn( name="user_id" )
  @BeanProperty var user: User = null

  /**
   * Lazy like user: the linked row is loaded on first access, which needs an open Hibernate
   * session.
   */
  @ManyToOne( fetch = FetchType.LAZY )
  @JoinColumn( name="customer_import_file_item_id" )
  @BeanProperty var customerImportFileItem: CustomerImportFileItem = null


}
/**
 * Gives lookups such as GiftRedemptionToken.findByProperty(("tokenString", t)), keyed by bean
 * property names.
 */
object GiftRedemptionToken extends Crud[GiftRedemptionToken]
