/*
 * Maps the email_archives table, keeping each email's recipients, subject, scheduled send time and
 * both HTML and text bodies. Bounce records point back to an archive, and an archive may link to a
 * stored template and to an owner of any entity type, saved as an id plus type pair.
 */
package com.meltatia.model
package email

import java.lang.String
import scala.beans.BeanProperty
import javax.persistence._
import org.joda.time.DateTime
import com.meltatia.model.hibernate.Crud
import org.hibernate.annotations.Type
import com.meltatia.model.hibernate.Polymorph
import org.hibernate.annotations.Columns

@Entity
@Table(name="email_archives")
class EmailArchive extends LObjectExtended {
  
  @BeanProperty @Column(name="user_id") var userId: String = null
  @BeanProperty @Column(name="to_address") var toAddress: String = null
  @BeanProperty @Column(name="from_address") var fromAddress: String = null
  @BeanProperty @Column(name="cc") var cc: String = null
  @BeanProperty @Column(name="bcc") var bcc: String = null
  @BeanProperty @Column(name="subject") var subject: String = null
  /**
   * Joda DateTime is not a JPA basic type, so the PersistentDateTime user type converts it to and
   * from the send_at column.
   */
  @BeanProperty @Column(name="send_at") @Type(`type`="com.meltatia.model.hibernate.PersistentDateTime") var sendAt: DateTime = null
  @BeanProperty @Column(name="html_body") @Lob var htmlBody: String = null
  @BeanProperty @Column(name="text_body") @Lob var textBody: String = null
  @BeanProperty @Column(name="non_db_email_template_identifier") var nonDbEmailTemplateIdentifier: String = null
  
  /**
   * Inverse side: BouncedEmail.emailArchive owns the foreign key, so adding to this set alone
   * writes nothing, and with only REFRESH cascading, saving or deleting an archive leaves its
   * bounces untouched; it starts empty, not null.
   */
  @OneToMany(cascade=Array(CascadeType.REFRESH), fetch=FetchType.LAZY, mappedBy="emailArchive") @BeanProperty
  var bouncedEmails: java.util.Set[BouncedEmail] = new java.util.HashSet[BouncedEmail]()
  
  @ManyToOne(fetch=FetchType.LAZY) @JoinColumn(name="email_template_id") @BeanProperty
  var emailTemplate: EmailTemplate = null
  
  // The owner spans two columns, owner_id and owner_type, filled by PolymorphUserType rather than
  // a JPA association, so it can point at any entity type.
  @Type(`type`="com.meltatia.model.hibernate.PolymorphUserType")
    @Columns(columns=Array(
      new Column(name="owner_id"),
      new Column(name="owner_type")))
  @BeanProperty var owner: Polymorph = null
} 

object EmailArchive extends Crud[EmailArchive] {}
