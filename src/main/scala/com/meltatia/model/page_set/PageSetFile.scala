/*
 * Holds one named binary file per row in page_set_files, tied to its PageSet through page_set_id.
 */
package com.meltatia.model.page_set

import javax.persistence._
import scala.beans.BeanProperty
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended

@Entity
@Table(name="page_set_files")
class PageSetFile extends LObjectExtended {
  @Column(name = "filename")
  @BeanProperty var filename: String = null

  @Lob
  @Column(name = "file")
  @BeanProperty var file: Array[Byte] = null

  /**
   * Lazy fetch loads the owning PageSet only on first access.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "page_set_id")
  @BeanProperty var pageSet: PageSet = null
}

object PageSetFile extends Crud[PageSetFile]
