/*
 * Maps a row of the images table to an uploaded image's metadata; the companion object supplies
 * Crud access, and the raw bytes sit in a separate ImageBinary row.
 */
package com.meltatia.model.image

import scala.beans.BeanProperty
import javax.persistence._
import org.hibernate.annotations.Type
import com.meltatia.model.LObjectExtended
import com.meltatia.model.organization.Organization
import com.meltatia.model.hibernate.Crud

/**
 * Object to represent metadata about images uploaded to the web server.
 */
object Image extends Crud[Image]

@Entity
@Table(name = "images")
class Image extends LObjectExtended {
  
  @Column(name = "filename")
  @BeanProperty
  var filename: String = null
  
  @Column(name = "content_type")
  @BeanProperty
  var contentType: String = null
  
  /**
   * Read and written through the named custom Hibernate type rather than the default mapping; None
   * until a size is set.
   */
  @Column(name = "width")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var width: Option[Long] = None
  
  @Column(name = "height")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var height: Option[Long] = None
  
  @Column(name = "tag_identifier")
  @BeanProperty
  var tagIdentifier: String = null
  
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  @BeanProperty
  var organization: Organization = null
  
  /**
   * This side owns the join column, because ImageBinary.image is mappedBy this field, so only
   * assigning here writes image_binary_id.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "image_binary_id")
  @BeanProperty
  var imageBinary: ImageBinary = null
  
}
