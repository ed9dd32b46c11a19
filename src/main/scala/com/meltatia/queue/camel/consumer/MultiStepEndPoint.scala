/*
 * Runs a configured list of job end points one after another as child processes under a single
 * parent QProcess, and resumes from the parent's stored step counter. On each pass, executeImpl
 * rereads the parent from the database. If a child is running, it polls that child and copies its
 * progress, its failure state and its response onto the parent, waiting with a doubling sleep and
 * timing out after cycleLimit polls. Otherwise it creates the next child and sends it, through
 * Camel, the previous step's response, or the original JSON at step 0. If steps is null, the loop
 * is skipped and null is returned.
 */
package com.meltatia.queue.camel.consumer

import com.meltatia.util.Jsonable
import com.meltatia.model.queue.QProcess
import com.meltatia.model.enums.QProcessType
import com.meltatia.model.enums.QProcessState
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.model.enums.MessageState
import com.meltatia.queue.camel.Camel
import com.meltatia.job.allocation.message.MultiStepMessage
import com.meltatia.model.queue.QMessage
import com.meltatia.queue.message.OrgMessage
import java.util.{ List => JList }
import com.meltatia.config.CoreConfig

/**
 * End point to handle multi step processes
 */
class MultiStepEndPoint extends FailSafeJobEndPoint[MultiStepMessage] {

	/**
	 * The list order is the execution order, and the parent's step counter indexes into it.
	 */
	def setSteps(newSteps: JList[FailSafeJobEndPoint[_ <: OrgMessage]]) = {
		steps = newSteps
	}

	/**
	 * Sets how many polls of an active child are allowed before the parent is marked timedout.
	 */
	def setCycleLimit(newLimit: Int) = {
		cycleLimit = newLimit
	}

	def setCamelEndPoint(endPoint: String) = {
		camelEndPoint = endPoint
	}

	/**
	 * The message is addressed to this end point's own camelEndPoint and carries the process id
	 * and organization id.
	 */
	override def createMessage(pid: String, organizationId: String, json: String): MultiStepMessage = new MultiStepMessage(camelEndPoint, Some(organizationId), Some(pid), json)

	override def unmarshallResponse(m: String) = Jsonable.unmarshall[MultiStepMessage](m).get

	override def unmarshallMessage(message: String) = Jsonable.unmarshall[MultiStepMessage](message).get

	override def parameterDependant = false

	override def processType: QProcessType = QProcessType.multi_step_process

	/**
	 * When an instance of a multi step end point is triggered, it will load its process, and then go through the 
	 * steps it has been configured to perform sequentially, resuming in the case it was unexpectedly shut down.
	 * @param message - the json representation of a MultiStepMessage to be unmarshalled and processed
	 */
	override def executeImpl(message: String): OrgMessage = {

		// Poll delay in milliseconds. It doubles after each active poll while below
		// CoreConfig.maxAllocationWaitInterval (10, 20, 40, ...) and resets to 10 when a new step
		// starts.
		var sleepyTime = 10
		var currentStep: Option[QProcess] = None
		var job: FailSafeJobEndPoint[_ <: OrgMessage] = null
		var cycles: Int = 0
		var returnValue: OrgMessage = null

		val msg = unmarshallMessage(message)

		// The parent is found through processMap, keyed by organization id. A missing map entry
		// makes get throw, and a missing process throws EndPointException.
		var process = Hibernate.txReadWrite {
			QProcess.find(processMap.get(msg.orgId.get).get) getOrElse {
				throw new EndPointException("(org: %s) Could not find process in the db for mutli step job!".format(msg.orgId.get))
			}
		}
		// True only when the parent starts past step 0. It decides below whether a missing input is
		// fatal or makes the loop step back.
		val resumed = process.step != 0

		if (steps != null) {
			
			// The parent is reread on every pass so that state written in other transactions
			// (timedout, dropped, or a state copied from a child) stops the loop.
			while(shouldContinueRunning(refreshedProcess(process))){
				if(isChildProcessRunning(currentStep)){
					
					val newReturnValueOption = checkChildProcessState(process.id, refreshedProcess(currentStep.get), job, returnValue)
					
					if(newReturnValueOption.isDefined) returnValue = newReturnValueOption.get
					
					currentStep = Some(refreshedProcess(currentStep.get))
					
					// Only an active child is counted and waited on. A finished child falls
					// through to the else branch on the next pass, which starts the following
					// step.
					if(QProcessState.active == currentStep.get.state){
					
						cycles += 1
					
						// With cycleLimit 50, the 51st active poll marks the parent timedout. One
						// more sleep still happens, and the next loop check then fails.
						if (cycles > cycleLimit) {
							warn("Process(%s) timed out on step %d".format(process.id, process.step))
							Hibernate.txReadWrite {
								process = QProcess.find(process.id).get
								process.transitionState(QProcessState.timedout)
							}
						}
	
						debug("Waiting for child for %d miliseconds...".format(sleepyTime))
						Thread.sleep(sleepyTime)
						
						if (sleepyTime < CoreConfig.maxAllocationWaitInterval) sleepyTime *= 2
					}
					
				} else {
					
					// A step counter equal to steps.size means the last step has already been
					// started and has ended.
					if(process.step >= steps.size){
						finishProcess(process)
					}else{	
						
						val previousMessage = loadPreviousMessage(process, currentStep, msg)
						
						debug("previous message: " + previousMessage)
						
						// job stays in a var so that later polls unmarshall the child's response
						// with this step's end point.
						job = steps.get(process.step)
						
						if (!job.parameterDependant || previousMessage.isDefined) {
							
							// The job index is read before incrementStep, so the stored step
							// always points at the next step to start. Creating the child and its
							// request in the same transaction keeps them consistent.
							val requestMessage = Hibernate.txReadWrite {
								process = QProcess.find(process.id).get
								process.incrementStep()
								currentStep = createChildProcess(process, job)
								if (currentStep.isDefined) {

									// the child process and its request message are set up in the same transaction
									Some(createChildProcessRequestMessage(currentStep.get, job, if (previousMessage.isDefined) previousMessage.get else null))
								} else {
									None
								}
							}
							
							if (requestMessage.isDefined) {	
								Camel.request(requestMessage.get)
								debug("Sent message to camel endpoint %s".format(requestMessage.get.camelEndPoint))
							}
							
						} else if (!resumed || process.step <= 0){
							throw new EndPointException("Could not proceed due to insufficient data!")
						} else {
							 // On resume no child is known, so a parameter-dependent step finds no
							 // input. The counter moves back one step per pass until a step can
							 // run without input, or step 0 can use the original JSON.
							 Hibernate.txReadWrite {
								 process = QProcess.find(process.id).get
								 process.decreaseStep()
							 }
						}
						
						// Resets the timeout count and the backoff for the newly started child.
						cycles = 0
						sleepyTime = 10
					}
					
				}
			}

		}

		// if the loop ends while the child process is still active, the child takes over the parent's state
		if (currentStep.isDefined && QProcessState.active == currentStep.get.state) {
			// The loop ended while the child was still active, for example when the parent timed
			// out, so the parent's final state is written onto the child.
			warn("Step did not finish normally")

			Hibernate.txReadWrite {
				currentStep = Some(QProcess.find(currentStep.get.id).get)
				currentStep.get.transitionState(process.state)
			}
		}

		// Holds the last stored child response, or null if no response was captured.
		returnValue
	}

	private def refreshedProcess(process: QProcess): QProcess = Hibernate.txReadOnly {
		QProcess.find(process.id).get
	}

	/**
	 * The check is <= rather than <, so that one extra pass at step == steps.size can call
	 * finishProcess.
	 */
	private def shouldContinueRunning(process: QProcess): Boolean = process.step <= steps.size && QProcessState.active == process.state

	private def isChildProcessRunning(childProcess: Option[QProcess]): Boolean = childProcess.isDefined && !(processEndStates contains childProcess.get.state)

	private def finishProcess(process: QProcess) = {
		Hibernate.txReadWrite {
			QProcess.find(process.id).get.transitionState(QProcessState.finished)
		}
	}

	/**
	 * Returns the last child's stored payload. With no child at step 0 it returns the original
	 * JSON message; otherwise it returns None.
	 */
	private def loadPreviousMessage(process: QProcess, childProcessOption: Option[QProcess], msg: MultiStepMessage) = {
		if (childProcessOption.isDefined) {
			Hibernate.txReadOnly {

				val qmsg = QMessage.findByProperty("process.id" -> childProcessOption.get.id)

				if (qmsg.isDefined) {

					if (qmsg.get.payload == null) None else Some(qmsg.get.payload)

				} else {
					None
				}

			}
		} else if (process.step == 0) {

			if (msg.jsonMessage == null) None else Some(msg.jsonMessage)

		} else {
			None
		}
	}

	private def createChildProcess(process: QProcess, endPoint: FailSafeJobEndPoint[_ <: OrgMessage]): Option[QProcess] = {

		debug("MultiStepEndPoint(%s) step: %d".format(process.organization.id, process.step))

		// If any active process of this step's type already exists for the organization, the
		// parent is dropped and no child is created, which ends the loop.
		if (QProcess.findAllByProperty("organization.id" -> process.organization.id, "state" -> QProcessState.active, "processType" -> endPoint.processType).isEmpty) {
			Some(QProcess.factory.setupProcess(process.organization.id, endPoint.processType, null))
		} else {
			warn("This process appears to already be running on another server, dropping it...")
			process.transitionState(QProcessState.dropped)
			None
		}

	}

	private def createChildProcessRequestMessage(childProcess: QProcess, endPoint: FailSafeJobEndPoint[_ <: OrgMessage], previousMessage: String): OrgMessage = {

		val childMessage = endPoint.createMessage(childProcess.id, childProcess.organization.id, previousMessage)

		// Records on the child the Camel end point that its request message targets.
		childProcess.assignEndPoint(childMessage.camelEndPoint)

		childMessage
	}

	private def checkChildProcessState(parentProcessId: String, childProcess: QProcess, endPoint: FailSafeJobEndPoint[_ <: OrgMessage], returnValue: OrgMessage): Option[OrgMessage] = {
		Hibernate.txReadWrite {
			val process = QProcess.find(parentProcessId).get

			var newReturnMessage: Option[OrgMessage] = None

			if (childProcess.progress != null) process.updateProgress(childProcess.progress)
			// Any state other than active or finished, such as failed or stopped, is copied to the
			// parent and ends the loop.
			if (!(QProcessState.active == childProcess.state || QProcessState.finished == childProcess.state)) {
				process.transitionState(childProcess.state)
			} else {
				if (QProcessState.finished == childProcess.state) {
					val childResponse = QMessage.findByProperty("process.id" -> childProcess.id)

					if (childResponse.isDefined) {
						// A non-null returnValue means an earlier step's response is already
						// stored on the parent in the created state. It is marked received before
						// the new response is stored.
						if (returnValue != null) {
							debug("Marking previous message as recieved")
							val oldMsg = QMessage.findByProperty("process.id" -> process.id, "state" -> MessageState.created)
							if (!oldMsg.isDefined) throw new RuntimeException("Message could not be marked as recieved! Possible issue unmarshalling...")
							oldMsg.get.transitionState(MessageState.received)
						}

						newReturnMessage = Some(endPoint.unmarshallResponse(childResponse.get.payload))

						// The child's response is stored against the parent process, where a later
						// step's check finds it.
						QMessage.factory.createQMessageFromMDMessage(process, newReturnMessage.get, true)

						debug("Wrote response: %s to the database: ".format(newReturnMessage.get.toJson))
					}

				}
			}

			newReturnMessage
		}
	}

	private var steps: JList[FailSafeJobEndPoint[_ <: OrgMessage]] = null
	var cycleLimit = 50
	var camelEndPoint: String = null
	/**
	 * Any child in one of these states counts as no longer running.
	 */
	val processEndStates = List(QProcessState.stopped, QProcessState.dropped, QProcessState.failed, QProcessState.finished, QProcessState.timedout)

}
