package com.meltatia.model.oats

import javax.persistence._

import scala.beans.BeanProperty

import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

import com.meltatia.action.ActionProxyFactory

/**
 * Tracks attempts to submit an OATS submission, with the log of each attempt
 */
@Entity
@Table(name = "oats_submission_attempts")
class OatsSubmissionAttempt extends LObjectExtended {
  @Lob
  @Column(name = "log")
  @BeanProperty
  var log:String = null
  
  /**
   * Lazy fetch: loading an attempt does not load its submission, and reading it after the
   * Hibernate session closes can throw.
   */
  @ManyToOne(fetch=FetchType.LAZY)
  @JoinColumn(name="oats_submission_id")
  @BeanProperty
  var oatsSubmission: OatsSubmission = null
}

object OatsSubmissionAttempt extends Crud[OatsSubmissionAttempt] with ActionProxyFactory
