/*
 * Maps a proxy ballot to the proxy_ballots table, with its meeting, cut-off and record dates,
 * status flags, say-on-pay choice and preview token, all tied to one Organization. Its question
 * and material sets load lazily and are owned by the other side through their proxyBallot field.
 * The companion object supplies Crud persistence.
 */
package com.meltatia.model.proxy

import com.meltatia.model.LObjectExtended
import javax.persistence._
import com.meltatia.model.organization.Organization
import org.hibernate.annotations.Type
import scala.beans.BeanProperty
import com.meltatia.model.hibernate.Crud

import java.sql.{Date => sqlDate}
import org.joda.time.DateTime

/*The proxy is a meta-issue to which the questions refer.*/
@Entity
@Table(name="proxy_ballots")
class ProxyBallot extends  LObjectExtended {

  @BeanProperty
  @Column(name = "record_date")
  var recordDate:sqlDate =_

  /**
   * Joda DateTime values are stored through a custom Hibernate type, and the other DateTime fields
   * use the same type.
   */
  @BeanProperty
   @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
   @Column(name = "vote_cut_off_date_and_time")
  var voteCutOffDateAndTime:DateTime = _

  @BeanProperty
  @Column(name = "proxy_signed_off")
  var proxySignedOff:Boolean = false

  @BeanProperty
  @Column(name = "shareholders_qualified")
  var shareholdersQualified = false;

  @BeanProperty
  @Column(name = "is_open")
  var isOpen = false;

  @BeanProperty
  @Column(name = "records_created")
  var recordsCreated = false;

  @BeanProperty
   @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
   @Column(name = "meeting_in_person_date_and_time")
  var meetingInPersonDateAndTime:DateTime = _

  @BeanProperty
  @Column(name = "meeting_in_person_location")
  var meetingInPersonLocation:String = _

  /**
   * Declared with an Option-aware custom type, so None can stand for no year set.
   */
  @BeanProperty
  @Column(name = "year_for")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  var yearFor:Option[Long] = None

  @BeanProperty
  @Column(name = "preview_token")
  var previewToken:String = _

  @BeanProperty
  @Column(name = "say_when_on_pay")
  var sayWhenOnPay = false;

  /**
   * Unlike the false flags, this starts null, so no choice is recorded until one is set.
   */
  @BeanProperty
  @Column(name = "say_when_on_pay_management_choice")
  var sayWhenOnPayManagementChoice:String = null

  @BeanProperty
   @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
   @Column(name = "in_person_cut_off_date_and_time")
  var inPersonCutOffDateAndTime:DateTime = _

  @BeanProperty
   @Column(name = "auditor_question")
  var auditorQuestion:String = _

  /**
   * Loaded lazily, so reading it outside an open Hibernate session can fail.
   */
  @BeanProperty
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name="organization_id")
  var organization:Organization=_

  /**This is a collection of all of the questions that appear on the proxy.
   */
  @BeanProperty
  @OneToMany(cascade=Array(CascadeType.REFRESH), fetch=FetchType.LAZY, mappedBy="proxyBallot")
  var proxyQuestions:java.util.Set[ProxyQuestion] =new java.util.HashSet[ProxyQuestion]();

  /**
   * As with the questions, only REFRESH cascades, so saving or deleting the ballot does not save
   * or delete its materials.
   */
  @BeanProperty
  @OneToMany(cascade=Array(CascadeType.REFRESH), fetch=FetchType.LAZY, mappedBy="proxyBallot")
  var proxyBallotMaterials:java.util.Set[ProxyBallotMaterial] =new java.util.HashSet[ProxyBallotMaterial]();

}

object ProxyBallot extends Crud[ProxyBallot] {

}
