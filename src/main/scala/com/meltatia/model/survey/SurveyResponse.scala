/*
 * Maps the survey_responses table as a Hibernate entity that belongs to one User; the companion
 * object supplies the shared Crud operations.
 */
package com.meltatia.model.survey

import com.meltatia.model.LObjectExtended

import javax.persistence._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.user.User
import scala.beans.BeanProperty

@Entity
@Table(name = "survey_responses")
class SurveyResponse extends LObjectExtended {

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "user_id")
  var user: User = _
}

object SurveyResponse extends Crud[SurveyResponse] {

}
