/*
 * JPA entity for one uploaded customer import: the file's name and full text content, stored in a
 * large-object column, plus when tokens were generated or the import was canceled, both null until
 * set. It links lazily to an organization, an offer and an admin user, and to the item rows parsed
 * from it.
 */
package com.meltatia.model.gift

import javax.persistence._
import org.hibernate.annotations.Type
import org.joda.time.DateTime
import com.meltatia.model.organization.Organization
import com.meltatia.model.offer.Offer
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended
import com.meltatia.model.system_user.AdminUser
import scala.beans.BeanProperty

object CustomerImportFile extends Crud[CustomerImportFile] {}

@Entity
@Table(name = "customer_import_files")
class CustomerImportFile extends LObjectExtended {

  @BeanProperty
  @Column(name = "filename")
  var filename: String = null
  @BeanProperty
  @Lob
  @Column(name = "file_content")
  var fileContent: String = null

  @BeanProperty
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "tokens_generated_at")
  var tokensGeneratedAt: DateTime = null

  @BeanProperty
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "canceled_at")
  var canceledAt: DateTime = null

  /**
   * Items own the foreign key through their customerImportFile field, so adding to this set alone
   * writes no link. Only REFRESH cascades, so items must be saved on their own.
   */
  @BeanProperty
  @OneToMany(mappedBy = "customerImportFile", fetch = FetchType.LAZY, cascade = Array(CascadeType.REFRESH))
  var customerImportFileItems: java.util.Set[CustomerImportFileItem] = new java.util.HashSet[CustomerImportFileItem]

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "organization_id")
  var organization: Organization = null

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "offer_id")
  var offer: Offer = null

  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "admin_user_id")
  var adminUser: AdminUser = null

}
