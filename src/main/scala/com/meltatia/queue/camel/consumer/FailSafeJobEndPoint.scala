/*
 * Runs a job for one organization and records its progress on a stored process record. execute
 * unmarshalls the message and skips the run when processMap already holds that organization.
 * Otherwise it claims the organization, marks the process active and delegates to executeImpl. On
 * success it stores any result as a queued message and marks the process finished; on any
 * throwable it marks the process failed. stop and getState look the process up through the same
 * map, so they only succeed while execute holds that organization's entry.
 */
package com.meltatia.queue.camel.consumer

import scala.collection.mutable.HashMap
import com.meltatia.queue.message.OrgMessage
import org.apache.camel.Body
import com.meltatia.model.queue.{QMessage, QProcess}
import com.meltatia.model.enums.{QProcessType, QProcessState}
import com.meltatia.model.hibernate.Hibernate

abstract class FailSafeJobEndPoint[T <: OrgMessage] extends JobEndPoint {

    // organization id -> pid of the process currently running for it
    protected val processMap = new HashMap[String,String]()

    def executeImpl(message: String): OrgMessage

    final def execute(@Body message: String) : OrgMessage = {
        val msg = unmarshallMessage(message)
        var result : OrgMessage = null
        // A second message for an organization already in the map only logs a warning and returns
        // null, and its process record is left untouched.
        if (processMap.contains(msg.orgId.get)) {
            warn("Job(%s) is already running." format jobName)
        } else {
            processMap.put(msg.orgId.get, msg.pid.get)
            try {
               Hibernate.txReadWrite {
                    val process = QProcess.find(msg.pid.get).get
                    process.transitionState(QProcessState.active)
               }
               result = executeImpl(message)

               Hibernate.txReadWrite {
                   // get this again in the new transaction
                   val process = QProcess.find(msg.pid.get).get
                   if (Option(result).isDefined) {
                       QMessage.factory.createQMessageFromMDMessage(process, result)
                   } else {
                       info("Endpoint did not return a result")
                   }
                   // Only an active process moves to finished, so a process stopped through stop
                   // while executeImpl ran keeps its stopped state.
                   if (QProcessState.active == process.state) {
                        process.transitionState(QProcessState.finished)
                   }
               }
            }
            catch {
                case e : Throwable => {
                    error("Job execution failed!", e)
                    Hibernate.txReadWrite {
                        val process = QProcess.find(msg.pid.getOrElse("")).getOrElse(null)
                        if (process != null) {
                            process.transitionState(QProcessState.failed)
                        }
                    }
                }
            } finally {
                // Runs in finally so that a failed run does not leave the organization blocked for
                // later messages.
                processMap.remove(msg.orgId.get)
            }
        } 
        result
    }

    def stop(@Body message: String): Any = {
        val process = getCurrentProcess(message)
        Hibernate.txReadWrite {
            val orgId = process.organization.id
            process.transitionState(QProcessState.stopped)
            processMap.remove(orgId)
        }
        debug("Job recieved stop message")
    }
    
    def getState(@Body message: String) : Any = {
        getCurrentProcess(message).state.toString
    }


    def createMessage(pid: String, organizationId: String, json: String) : T

    def unmarshallMessage(message : String) : T

    def unmarshallResponse(m: String) : OrgMessage

    def processType : QProcessType

    def parameterDependant: Boolean

    /**
     * The pid comes from processMap, so the inner get throws when no job is running for the
     * message's organization, while an unknown pid raises EndPointException.
     */
    protected def getCurrentProcess(message: String) : QProcess = {
        val msg = unmarshallMessage(message)
        Hibernate.txReadOnly {
            QProcess.find(processMap.get(msg.orgId.get).get).getOrElse(throw new EndPointException("Process not found!"))
        }
    }

}

class EndPointException(message: String) extends Exception(message)
