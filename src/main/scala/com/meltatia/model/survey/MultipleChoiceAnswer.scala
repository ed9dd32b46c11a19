/*
 * An Answer subtype stored in the answers table, with its rows marked MultipleChoiceAnswer.
 */
package com.meltatia.model.survey

import com.meltatia.model.hibernate.{Crud}

import javax.persistence._

@Entity
@DiscriminatorValue(value = "MultipleChoiceAnswer")
class MultipleChoiceAnswer extends Answer {

}

object MultipleChoiceAnswer extends Crud[MultipleChoiceAnswer] {

}
