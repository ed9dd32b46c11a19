package com.meltatia.model.ach

import com.meltatia.model._
import javax.persistence._
import org.hibernate.annotations.Type
import beans.BeanProperty
import com.meltatia.model.hibernate._

@Entity
@Table(name = "ach_rejection_files")
class AchRejectionFile extends LObjectExtended {

  /*
   * The original encrypted contents of the file.
   */
  @Lob
  @Column(name = "encrypted_file_content")
  @BeanProperty
  var encryptedFileContent: String = null

  /*
   * The original decrypted contents of the file.
   */
  @Lob
  @Column(name = "decrypted_file_content")
  @BeanProperty
  var decryptedFileContent: String = null

  /*
   * The filename given to this file in our system.
   */
  @Column(name = "filename")
  @BeanProperty
  var filename: String = null

  /*
   * The date and time this file was created in our system.
   */
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "creation_datetime")
  @BeanProperty
  var creationDatetime: org.joda.time.DateTime = null

  /*
   * The rejections contained in this file.
   */
  @OneToMany(
    cascade = Array(CascadeType.REFRESH),
    fetch = FetchType.LAZY,
    mappedBy = "achRejectionFile"
  )
  /**
   * The foreign key lives on AchRejection.achRejectionFile, so adding to this set alone stores
   * nothing. Only refresh cascades, so saving or deleting a file leaves its rejections as they
   * are. Loaded lazily, so read it within an open session.
   */
  @BeanProperty
  var achRejections: java.util.Set[AchRejection] = new java.util.HashSet[AchRejection]()

}
object AchRejectionFile extends Crud[AchRejectionFile]
