package com.meltatia.model.email

import scala.beans.BeanProperty
import java.util.{Set => JSet, HashSet => JHashSet}
import javax.persistence._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.organization.Organization
import com.meltatia.model.LObjectExtended

@Entity
class EmailTemplate extends LObjectExtended {
  
  @BeanProperty var identifier: String = _
  
  /**
   * The content fields are large objects; plain strings such as subject use ordinary columns.
   */
  @Lob
  @BeanProperty var impactContent: String = _

  @BeanProperty var subject: String = _
  
  @Lob
  @BeanProperty var nextStepsContent: String = _
  
  @Lob
  @BeanProperty var noteContent: String = _
  
  @Lob 
  @BeanProperty var footerContent: String = _
  
  @BeanProperty var emailIdContent: String = _
 
  @BeanProperty var severity: String = _
  
  @BeanProperty var title: String = _
  
  @BeanProperty var triggerInfo: String = _
  
  /**
   * A new instance starts with an empty set, never null.
   */
  @OneToMany(mappedBy="emailTemplate") @BeanProperty var emailArchives: JSet[EmailArchive] = new JHashSet[EmailArchive]() // all of the archived e-mails that use this template

  /**
   * Both lazy: the style and the organization load on first access, so read them while the session
   * is open.
   */
  @ManyToOne(fetch=FetchType.LAZY)
  @BeanProperty var emailStyle: EmailStyle = _ // the e-mail style used by this template
  
  @ManyToOne(fetch=FetchType.LAZY)
  @BeanProperty var organization: Organization = _ // foreign key pointing to an organization. 
}

/**
 * This is the companion object of the class with the same name.
 * We put the methods responsible for CRUD here.
 */
object EmailTemplate extends Crud[EmailTemplate]
