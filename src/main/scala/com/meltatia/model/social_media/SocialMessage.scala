/*
 * Maps one row of social_messages to the Twitter text and the Facebook link name, message and
 * description of an Organization, joined through organization_id.
 */
package com.meltatia.model.social_media

import scala.beans.BeanProperty
import javax.persistence._
import com.meltatia.model.organization.Organization
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended

@Entity
@Table(name = "social_messages")
class SocialMessage extends LObjectExtended {

  @Column(name="twitter_message")
  @BeanProperty var twitterMessage: String = null
  
  @Column(name="facebook_link_name")
  @BeanProperty var facebookLinkName: String = null
  
  @Column(name="facebook_link_message")
  @BeanProperty var facebookLinkMessage: String = null
  
  @Column(name="facebook_link_description")
  @BeanProperty var facebookLinkDescription: String = null
   
  /**
   * Fetched lazily, so the Organization row is read only when this field is first used.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  @BeanProperty var organization: Organization = null
  
}

object SocialMessage extends Crud[SocialMessage]{}
