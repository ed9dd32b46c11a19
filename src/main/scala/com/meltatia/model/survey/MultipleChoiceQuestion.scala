/*
 * Multiple-choice question entity, stored in Question's single table; its companion mixes in Crud.
 */
package com.meltatia.model.survey

import com.meltatia.model.hibernate.Crud
import javax.persistence.Entity

@Entity
class MultipleChoiceQuestion extends Question

object MultipleChoiceQuestion extends Crud[MultipleChoiceQuestion]
