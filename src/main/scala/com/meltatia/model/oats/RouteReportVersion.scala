/*
 * Subclasses OatsSubmissionVersion, stored under discriminator value RouteReportVersion, with a
 * companion object mixing Crud, typed to RouteReportVersion, with ActionProxyFactory, like
 * RouteReport.
 */
package com.meltatia.model.oats

import com.meltatia.model.hibernate.Crud
import javax.persistence.DiscriminatorValue
import com.meltatia.action.ActionProxyFactory

@DiscriminatorValue(value = "RouteReportVersion")
class RouteReportVersion extends OatsSubmissionVersion {
}


object RouteReportVersion extends Crud[RouteReportVersion] with ActionProxyFactory
