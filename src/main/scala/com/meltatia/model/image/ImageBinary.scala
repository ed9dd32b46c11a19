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
   * The Image whose image_binary_id names this row; read-only here, and only refresh cascades.
   */
  @OneToOne(mappedBy = "imageBinary", cascade = Array(CascadeType.REFRESH), fetch = FetchType.LAZY)
  @BeanProperty
  var image: Image = null

}
