/*
 * Maps one row of the social_datas table to a user's Facebook and Twitter identifiers, access
 * tokens and Twitter secret, with the owning User joined through user_id.
 */
package com.meltatia.model.social_media

import scala.beans.BeanProperty
import javax.persistence._
import com.meltatia.model.user.User
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended

@Entity
@Table(name = "social_datas")
class SocialData extends LObjectExtended {

  @Column(name="facebookid")
  @BeanProperty var facebookid: String = null
  
  @Column(name="twitterid")
  @BeanProperty var twitterid: String = null
  
  @Column(name="twitter_access_token")
  @BeanProperty var twitterAccessToken: String = null
  
  @Column(name="facebook_access_token")
  @BeanProperty var facebookAccessToken: String = null
  
  /**
   * Defaults to false, so a new record leaves posting off until it is set.
   */
  @Column(name="post")
  @BeanProperty var post: Boolean = false
  
  @Column(name="twitter_secret")
  @BeanProperty var twitterSecret: String = null
   
  /**
   * Lazy fetch: the User row is read only when first accessed.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "user_id")
  @BeanProperty var user: User = null

}

object SocialData extends Crud[SocialData]{}
