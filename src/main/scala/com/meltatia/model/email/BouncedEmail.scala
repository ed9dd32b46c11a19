/*
 * Maps one row of the bounced_emails table through JPA annotations, holding the bounced message's
 * addresses, body, bounce time and failure and feedback details, and links it to the archived
 * email it answers; the companion object mixes in Crud for this type.
 */
package com.meltatia.model.email

import java.lang.String
import javax.persistence._
import org.joda.time.DateTime
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

@Entity
@Table(name="bounced_emails")
class BouncedEmail extends LObjectExtended {
  
  @BeanProperty @Column(name="to_address") var toAddress: String = null
  @BeanProperty @Column(name="from_address") var fromAddress: String = null
  @BeanProperty @Column(name="body") @Lob var body: String = null
  @BeanProperty @Column(name="bounced_at") @org.hibernate.annotations.Type(`type`="com.meltatia.model.hibernate.PersistentDateTime") var bouncedAt: DateTime = null
  @BeanProperty @Column(name="failure_type") var failureType: String = null
  @BeanProperty @Column(name="feedback_type") var feedbackType: String = null
  @BeanProperty @Column(name="feedback_user_agent") var feedbackUserAgent: String = null
  
  /**
   * Owning side of the link: the email_archive_id column is written from this field, and
   * EmailArchive.bouncedEmails reads it back through mappedBy, loaded lazily.
   */
  @ManyToOne(fetch=FetchType.LAZY) @JoinColumn(name="email_archive_id") @BeanProperty
  var emailArchive: EmailArchive = null
  
} 

object BouncedEmail extends Crud[BouncedEmail] {}
