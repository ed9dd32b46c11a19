/*
 * Maps page sets to the page_sets table, where every subtype shares the same rows told apart by
 * the type column, and looks up the id of the set whose uuid is DEFAULT.
 */
package com.meltatia.model.page_set

import java.lang.String
import javax.persistence._
import scala.beans.BeanProperty
import com.meltatia.model.organization.Organization
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.querulous.Querulous

@Entity
@Table(name = "page_sets")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "PageSet")
class PageSet extends LObjectExtended {
	@Column(name = "name")
	@BeanProperty var name: String = null

	@Column(name = "state")
	@BeanProperty var state: String = null

	@Column(name = "uuid")
	@BeanProperty var uuid: String = null

	@Lob
	@Column(name = "files")
	@BeanProperty var files: String = null

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "organization_id")
	@BeanProperty var organization: Organization = null

	/**
	 * Joined on this row's own id, read-only, so the PageSetFile loaded is the one whose primary
	 * key equals this set's id.
	 */
	@OneToOne(fetch =  FetchType.LAZY, cascade = Array(CascadeType.REFRESH))
	@JoinColumn(name = "id", updatable = false, insertable = false)
	@BeanProperty var pageSetFile: PageSetFile = null
}

object PageSet extends Crud[PageSet] {
	/**
	 * Takes the first id from raw SQL; an empty result throws, since the DEFAULT row comes from
	 * bootstrap.
	 */
	def defaultPageSetId: String = Querulous.select("select id from page_sets where uuid = 'DEFAULT'")(row => row.getString(1)).headOption.getOrElse{
		throw new RuntimeException("PageSets not loaded!  Please run bootstrap...")
	}

}
