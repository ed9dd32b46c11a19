/*
 * Adds an OatsSubmission subtype with no fields of its own, plus a companion object typed to it.
 */
package com.meltatia.model.oats

import javax.persistence._
import com.meltatia.model.hibernate.Crud
import com.meltatia.action.ActionProxyFactory

/**
 * JPA loads rows whose discriminator column holds this string as OrderReport.
 */
@DiscriminatorValue(value="OrderReport")
class OrderReport extends OatsSubmission

object OrderReport
  extends Crud[OrderReport] with ActionProxyFactory
