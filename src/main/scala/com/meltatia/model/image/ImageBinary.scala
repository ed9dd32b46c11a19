package com.meltatia.model.image

import scala.beans.BeanProperty
import javax.persistence._
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

/**
 * Object to represent the binary data of an image.
 */
object ImageBinary extends Crud[ImageBinary]

@Entity
@Table(name = "image_binaries")
class ImageBinary extends LObjectExtended {
  
  @Lob
  @BeanProperty
  @Column(name = "data")
  var data: Array[Byte] = null
  
  /**
   * Joins on this row's own id, so it finds the Image with the same id; read-only here, and only
   * refresh cascades.
   */
  @OneToOne(cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY)
  @JoinColumn(name = "id", insertable = false, updatable = false)
  @BeanProperty
  var image: Image = null

}
