/*
 * Maps offer_dimensions rows to an entity holding an offer id and a description, with a companion
 * object extending Crud for this type.
 */
package com.meltatia.model.olap

import javax.persistence.{Entity, Table, Column}
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name = "offer_dimensions")
class OfferDimension extends LObjectExtended {

	@Column(name ="offer_id")
	@BeanProperty
	var offerId: String = _

	/**
	 * The backticks make Hibernate quote the column name, because desc is an SQL keyword.
	 */
	@Column(name="`desc`")
	@BeanProperty
	var desc: String = _
}
object OfferDimension extends Crud[OfferDimension]
