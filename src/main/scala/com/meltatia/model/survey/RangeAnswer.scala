/*
 * Range answer entity, mapped as an Answer subtype; its companion mixes in Crud.
 */
package com.meltatia.model.survey

import com.meltatia.model.hibernate.Crud
import javax.persistence.Entity

@Entity
class RangeAnswer extends Answer

object RangeAnswer extends Crud[RangeAnswer]
