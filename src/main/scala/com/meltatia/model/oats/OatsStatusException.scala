/*
 * Declares an OatsError subtype that JPA tells apart by the string OatsStatusException in the type
 * column.
 */
package com.meltatia.model.oats

import javax.persistence._
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.hibernate.Crud

@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("OatsStatusException")
class OatsStatusException extends OatsError {

}

/**
 * Companion binding Crud to this subtype.
 */
object OatsStatusException extends Crud[OatsStatusException] with ActionProxyFactory
