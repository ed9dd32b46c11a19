/*
 * Persists write-on accounts as an Account subtype tagged "WriteOnAccount", with Crud companion.
 */
package com.meltatia.model.account

import com.meltatia.model.hibernate.Crud
import javax.persistence._

@Entity
@DiscriminatorValue("WriteOnAccount")
class WriteOnAccount extends Account

object WriteOnAccount extends Crud[WriteOnAccount]
