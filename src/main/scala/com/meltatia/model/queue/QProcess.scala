/*
 * Models a queued job that belongs to an organization and is stored in the q_processes table. Its
 * state, step counter, end point and progress text change only through methods that update one
 * field and then call save. The companion object supplies persistence helpers and a proxied
 * factory.
 */
package com.meltatia.model.queue

import behavior.QProcessFactory
import com.meltatia.model.enums.{QProcessType, QProcessState}
import com.meltatia.model.organization.Organization
import com.meltatia.model.LObjectExtended
import javax.persistence._
import scala.beans.BeanProperty
import com.meltatia.model.hibernate.Crud

import com.meltatia.action.ActionProxyFactory

@Entity @Table(name = "q_processes") class QProcess extends LObjectExtended {

  /**
   * JPA raises this on each update, so a write from a stale copy fails instead of overwriting
   * newer data.
   */
  @Version @Column(name = "version") @BeanProperty var version: Long = 0
  @ManyToOne(fetch = FetchType.LAZY) @JoinColumn(name = "organization_id") @BeanProperty var organization: Organization = _
  @Column(name = "state") @Enumerated(EnumType.STRING) @BeanProperty var state: QProcessState = QProcessState.queued
  @Column(name = "process_type") @Enumerated(EnumType.STRING)@BeanProperty var processType: QProcessType = QProcessType.invalid
  @Column(name = "step") @BeanProperty var step: Int = _
  @Column(name = "end_point") @BeanProperty var endPoint: String = _
  @Column(name = "progress") @BeanProperty var progress: String = _

  // Moves to dest where the current state allows it; unlisted targets from stopped or failed raise a MatchError
  def transitionState(dest: QProcessState) {
    // Active may go anywhere except queued, which keeps active; queued accepts any target.
    // Example: stopped to failed throws before save runs.
    state = state match {
      case QProcessState.active => dest match {
        case QProcessState.queued => state //invalid transition
        case _ => dest
      }

      case QProcessState.queued => dest

      case QProcessState.stopped => dest match {
        case QProcessState.active => dest
        case QProcessState.dropped => dest
      }

      case QProcessState.failed => dest match {
        case QProcessState.stopped => dest
      }

      // Any other state, such as dropped, ignores dest, but save still runs.
      case _ => state
    }

    save
  }

  def incrementStep() {
    step = step + 1
    save
  }

  def decreaseStep() {
    // There is no lower bound, so decreasing from 0 gives -1.
    step = step - 1
    save
  }

  def assignEndPoint(newEndPoint: String) {
    endPoint = newEndPoint
    save
  }

  def updateProgress(newProgress: String) {
    progress = newProgress
    save
  }
}

object QProcess extends Crud[QProcess] with ActionProxyFactory {
  /**
   * Built once, when the companion object is first used.
   */
  val factory = proxy(new QProcessFactory {})
}
