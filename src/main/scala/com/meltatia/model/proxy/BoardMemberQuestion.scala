/*
 * Maps board-member questions as a ProxyQuestion subtype, told apart by a discriminator value,
 * with Crud access.
 */
package com.meltatia.model.proxy

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value = "BoardMemberQuestion")
class BoardMemberQuestion extends ProxyQuestion  {

}

object BoardMemberQuestion extends Crud[BoardMemberQuestion]{

}
