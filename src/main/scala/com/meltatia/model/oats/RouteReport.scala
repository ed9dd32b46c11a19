/*
 * Subclasses OatsSubmission, stored under discriminator value RouteReport, with a companion object
 * that mixes Crud, typed to RouteReport, with ActionProxyFactory.
 */
package com.meltatia.model.oats

import com.meltatia.model.hibernate.Crud
import javax.persistence.DiscriminatorValue
import com.meltatia.action.ActionProxyFactory

@DiscriminatorValue(value = "RouteReport")
class RouteReport extends OatsSubmission {
}

object RouteReport extends Crud[RouteReport] with ActionProxyFactory
