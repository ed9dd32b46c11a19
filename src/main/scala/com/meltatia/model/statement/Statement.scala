/*
 * Persists a statement row in the statements table: a period from a start to an end date, optional
 * share balances at both ends, and links to a user and an organization. Dates and balances are
 * converted by custom Hibernate types, and the companion adds Crud operations.
 */
package com.meltatia.model.statement

import javax.persistence._

import org.hibernate.annotations.Type
import org.joda.time.DateTime

import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud
import com.meltatia.web.fieldtype._
import scala.beans.BeanProperty
import com.meltatia.model.user.User
import com.meltatia.util.Shares
import com.meltatia.model.organization.Organization
import com.meltatia.model.statement.behavior._

@Entity
@Table(name = "statements")
class Statement extends LObjectExtended {

  @Text
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name="start_date")
  @BeanProperty
  var startDate : DateTime = _

  @Text
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name="end_date")
  @BeanProperty
  var endDate : DateTime = _

  @Text
  @Column(name="start_share_balance")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  @BeanProperty
  var startShareBalance : Option[Shares] = None

  @Text
  @Column(name="end_share_balance")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
  @BeanProperty
  var endShareBalance : Option[Shares] = None

  /**
   * Lazy fetch means the user is loaded on first access, not together with the statement.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name ="user_id")
  @BeanProperty
  var user : User = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  @BeanProperty
  var organization : Organization = _

}

object Statement extends Crud[Statement]{

  /**
   * Implicit view that wraps a Statement in StatementFinders, so its finder methods can be called
   * directly on a statement.
   */
  implicit def statement2finders( target : Statement ) = new StatementFinders{
    def statement = target
  }
}
