/*
 * Declares the JPA entity subtype of TransPodAccount tagged InAccount, with a Crud companion.
 */
package com.meltatia.model.account

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud


@Entity
@DiscriminatorValue("InAccount")
class InAccount extends TransPodAccount

object InAccount extends Crud[InAccount] {

}
