/*
 * Persists documents in one shared documents table, with subclasses told apart under single-table
 * inheritance. Each row holds the raw bytes as a large object, the file name, the content type, an
 * optional size and a lazily loaded owning organization, while the companion object supplies Crud
 * operations.
 */
package com.meltatia.model.document

import javax.persistence.{Entity, Inheritance, InheritanceType, Lob, Table, Column}
import com.meltatia.model.LObjectExtended
import scala.beans.BeanProperty
import com.meltatia.model.hibernate.Crud
import javax.persistence.ManyToOne
import javax.persistence.FetchType
import com.meltatia.model.organization.Organization

/**
 * Base document class.
 */
@Entity
@Table(name = "documents")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
class Document extends LObjectExtended {
  @Lob @BeanProperty var data: Array[Byte] = null
  @BeanProperty var filename : String = null
  @BeanProperty var contentType : String = null
  @BeanProperty @Column(name="size") @org.hibernate.annotations.Type(`type`="com.meltatia.model.hibernate.PersistentLongOption") var size:Option[Long] = None
  @BeanProperty @ManyToOne(fetch=FetchType.LAZY) var organization : Organization = null
}

object Document extends Crud[Document]
