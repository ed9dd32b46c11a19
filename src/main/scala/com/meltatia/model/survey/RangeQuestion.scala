/*
 * Range question entity, stored in Question's single table; its companion mixes in Crud.
 */
package com.meltatia.model.survey

import com.meltatia.model.hibernate.Crud
import javax.persistence.Entity

@Entity
class RangeQuestion extends Question

object RangeQuestion extends Crud[RangeQuestion]
