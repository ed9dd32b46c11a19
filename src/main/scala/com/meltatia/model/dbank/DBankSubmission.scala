/*
 * Maps a submission record to a JPA entity holding its job id, business date, file name, status
 * and transmission attempts. The companion adds CRUD access, a proxied factory and an implicit
 * conversion that lets any submission be used as status-management behaviour.
 */
package com.meltatia.model.dbank

import scala.beans.BeanProperty

import javax.persistence.CascadeType
import javax.persistence.Entity
import javax.persistence.EnumType
import javax.persistence.Enumerated
import javax.persistence.FetchType
import javax.persistence.Inheritance
import javax.persistence.InheritanceType
import javax.persistence.OneToMany

import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.LObjectExtended
import com.meltatia.model.dbank.behavior.DBankSubmissionFactory
import com.meltatia.model.dbank.behavior.DBankSubmissionFactoryImpl
import com.meltatia.model.dbank.behavior.DBankSubmissionManagement
import com.meltatia.model.enums.DBankSubmissionStatus
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.trans.TransmissionAttempt
import com.meltatia.util.Formatting

/**
 * With single-table inheritance, any subclass rows share this table.
 */
@Entity @Inheritance( strategy = InheritanceType.SINGLE_TABLE ) 
class DBankSubmission extends LObjectExtended with Formatting {
	@BeanProperty var jobId : String = _
  
	@BeanProperty var businessDate : java.sql.Date = _ 

	@BeanProperty var fileName : String = _

	/**
	 * New submissions start as INIT, stored by constant name, so renaming a constant orphans
	 * existing rows.
	 */
	@BeanProperty @Enumerated(value=EnumType.STRING) var submissionStatus : DBankSubmissionStatus = DBankSubmissionStatus.INIT
	
	@BeanProperty @Enumerated(value=EnumType.STRING) var discrepancyReportId : String = _

	@BeanProperty var comment : String = _

	/**
	 * Only REFRESH cascades, so saving or deleting a submission leaves its attempts untouched; the
	 * empty default keeps new instances non-null.
	 */
	@BeanProperty @OneToMany(cascade=Array(CascadeType.REFRESH), fetch=FetchType.LAZY) var transmissionAttempts : java.util.Set[TransmissionAttempt] = new java.util.HashSet[TransmissionAttempt]() 
	
}

object DBankSubmission extends Crud[DBankSubmission] with ActionProxyFactory {
	
	/**
	 * Built once, when the companion object is first initialized.
	 */
	val factory : DBankSubmissionFactory = proxy [DBankSubmissionFactoryImpl](new DBankSubmissionFactoryImpl()) 
	
	// Wraps the submission in a proxied status-management behaviour
	implicit def submission2status(target : DBankSubmission) : DBankSubmissionManagement = proxy (new DBankSubmissionManagement { def submission = target })
	
}
