/*
 * Persists write-off accounts as an Account subtype tagged "WriteOffAccount", with Crud companion.
 */
package com.meltatia.model.account

import com.meltatia.model.hibernate.Crud
import javax.persistence._

@Entity
@DiscriminatorValue("WriteOffAccount")
class WriteOffAccount extends Account

object WriteOffAccount extends Crud[WriteOffAccount]
