/*
 * Declares an OatsError subtype that JPA stores under the discriminator value OatsRejection in the
 * string column named type.
 */
package com.meltatia.model.oats

import javax.persistence._
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.hibernate.Crud

/**
 * Oats Rejection
 */


@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("OatsRejection")
class OatsRejection extends OatsError

/**
 * Companion binding Crud to this subtype.
 */
object OatsRejection extends Crud[OatsRejection] with ActionProxyFactory
