package com.meltatia.model.email

import scala.beans.BeanProperty
import java.util.{Set => JSet, HashSet => JHashSet}
import javax.persistence._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.organization.Organization
import com.meltatia.model.LObjectExtended

@Entity
class EmailStyle extends LObjectExtended {
    
  /**
   * Lob stores the markup as a large object, not a length-limited string column.
   */
  @Lob
  @BeanProperty var html: String = _
    
  @BeanProperty var styleType: String = _
  
  @BeanProperty var comment: String = _
  
  /**
   * Lazy: the organization loads on first access, which needs an open session.
   */
  @ManyToOne(fetch=FetchType.LAZY)
  @BeanProperty var organization: Organization = _ // foreign key pointing to Organization
  
  @OneToMany(mappedBy="emailStyle") @BeanProperty var emailTemplate: JSet[EmailTemplate] = new JHashSet[EmailTemplate]() // all e-mail templates that use this e-mail style
  
}

/**
 * This is the companion object of the class with the same name.
 * We put the methods responsible for CRUD here.
 */
object EmailStyle extends Crud[EmailStyle]
