/*
 * Maps one selectable option of a survey question to the answer_options table, with its text
 * stored as a large object.
 */
package com.meltatia.model.survey

import com.meltatia.model.LObjectExtended

import javax.persistence._
import java.util.HashSet
import com.meltatia.model.hibernate.Crud
import scala.beans.BeanProperty

@Entity
@Table(name = "answer_options")
class AnswerOption extends LObjectExtended {

  @BeanProperty
  @Lob
  @Column(name = "value")
  var value: String = _

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "question_id")
  var question: Question = _

  /**
   * The inverse side of Answer.answerOption, so that join column owns the link; only refresh
   * cascades, and the set starts empty.
   */
  @BeanProperty
  @OneToMany(fetch = FetchType.LAZY, mappedBy = "answerOption", cascade = Array(CascadeType.REFRESH))
  var answers: java.util.Set[Answer] = new HashSet[Answer]()
}

object AnswerOption extends Crud[AnswerOption] {

}
