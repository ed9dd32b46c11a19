/*
 * Maps survey answers to the answers table, which is shared with subclasses and told apart by the
 * type column, with plain Answer rows marked "Answer". Each answer lazily links to its response,
 * question and chosen option, and may hold a range value.
 */
package com.meltatia.model.survey

import com.meltatia.model.LObjectExtended

import javax.persistence._
import org.hibernate.annotations.Type
import com.meltatia.model.hibernate.{Crud}
import scala.beans.BeanProperty


@Entity
@Table(name = "answers")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "Answer")
class Answer extends LObjectExtended {
  /**
   * Held as Option[Long] through the custom Hibernate type named in the annotation; it is None
   * until set.
   */
  @BeanProperty
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @Column(name = "range_answer")
  var rangeAnswer: Option[Long] = None

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "survey_response_id")
  var surveyResponse: SurveyResponse = _

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "question_id")
  var question: Question = _

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "answer_option_id")
  var answerOption: AnswerOption = _
}

object Answer extends Crud[Answer] {

}
