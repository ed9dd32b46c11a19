/*
 * Maps a row of the profiles table to a Hibernate entity that holds a person's name parts, two
 * Joda timestamps and a lazily fetched owning User. The companion's fullName helper joins the name
 * parts into one display string.
 */
package com.meltatia.model.user

import javax.persistence._
import java.sql.Date
import scala.beans.BeanProperty
import org.joda.time.DateTime
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.{LObjectExtended }
import org.hibernate.annotations.Type
import com.meltatia.web.fieldtype.Text

@Entity
@Table(name = "profiles")
class Profile extends LObjectExtended {

  /**
   * The custom PersistentDateTime Hibernate type maps this column to a Joda DateTime rather than a
   * java.sql type.
   */
  @Type(`type`="com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "deleted_at")
  @BeanProperty var deletedAt : DateTime = _
  
  @Type(`type`="com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "olap_dirty_at")
  @BeanProperty var olapDirtyAt : DateTime = _

  @Text
  @Column(name = "first_name")
  @BeanProperty var firstName: String = _

  @Text
  @Column(name = "middle_initial")
  @BeanProperty var middleInitial: String = _

  @Text
  @Column(name = "last_name")
  @BeanProperty var lastName: String = _

  @Text
  @Column(name = "other_last_name")
  @BeanProperty var otherLastName: String = _

  @Column(name = "allow_offers_and_promotions")
  @BeanProperty var allowOffersAndPromotions : Boolean = _

  /**
   * Because the fetch is lazy, the User is loaded only on first access, which must happen while a
   * Hibernate session is open.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name="user_id")
  @BeanProperty var user: User = _

  @Deprecated
  @Text
  @Column(name = "ssn")
  @BeanProperty var ssn: String = _
  
  @Deprecated
  @Column(name = "date_of_birth")
  @BeanProperty var dateOfBirth: Date = _
  
  def fullName = Profile.fullName(firstName, middleInitial, lastName)
}

object Profile extends Crud[Profile] {
  
  def fullName(firstName: String, middleInitial: String, lastName: String): String = 
  {
    // A null or empty initial drops the middle slot: ("Ana", "", "Ruiz") gives "Ana Ruiz", while
    // ("Ana", "M", "Ruiz") gives "Ana M Ruiz".
    if ((middleInitial == null) || (middleInitial.equals("")))
      "%s %s".format(firstName,lastName)
    else
      "%s %s %s".format(firstName,middleInitial,lastName)
  }
  
}
