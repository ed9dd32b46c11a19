/*
 * Field-less SensitiveActivity subtype tagged PlanInventoryActivity, with Crud operations on its
 * companion.
 */
package com.meltatia.model.audit

import javax.persistence._

import com.meltatia.model.hibernate.Crud
@Entity
@DiscriminatorValue(value = "PlanInventoryActivity")
class PlanInventoryActivity  extends SensitiveActivity

object PlanInventoryActivity extends Crud[PlanInventoryActivity]{ 
  
}
