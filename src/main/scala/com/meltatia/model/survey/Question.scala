/*
 * Base survey question entity holding the question text, its survey, answer options and answers;
 * all subclasses share one table.
 */
package com.meltatia.model.survey

import scala.beans.BeanProperty
import javax.persistence._
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
class Question extends LObjectExtended {
  
  @Lob
  @BeanProperty var question: String = _
  
  /**
   * The survey is fetched lazily, on first access.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @BeanProperty var survey: Survey = _
  
  /**
   * Inverse side, so the link is saved through each AnswerOption's question field, not this set.
   */
  @OneToMany(mappedBy = "question") @BeanProperty var answerOptions: java.util.Set[AnswerOption] = new java.util.HashSet[AnswerOption]();
  
  @OneToMany(mappedBy = "question") @BeanProperty var answers: java.util.Set[Answer] = new java.util.HashSet[Answer]();
  
}

object Question extends Crud[Question];
