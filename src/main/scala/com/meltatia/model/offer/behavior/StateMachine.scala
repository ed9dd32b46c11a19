/*
 * Runs an action and then records a new enum state on a persisted target. It can first check the
 * move against a table that maps each end state to its allowed start states.
 */
package com.meltatia.model.offer.behavior

import com.meltatia.model.LObject
import com.meltatia.model.hibernate.Hibernate

trait StateMachine[State <: Enum[State]] {

  protected def stateMachineTarget: LObject

  protected def getState: State
  protected def setState(state: State)
  protected def validStateTransitions: Map[State, List[State]]

  protected def stateTransition[T](state: State, startTx: Boolean = false, validateTransition: Boolean = true)(f: => T) = {
    if (validateTransition) validateStateTransition(state)

    // Validation runs before the action, and the state changes only after the action returns, so
    // an exception leaves the state untouched.
    val result = f

    if (startTx)
      Hibernate.txReadWrite {
        stateMachineTarget.refresh()
        changeState(state)
      }

    else {
      changeState(state)
    }

    result
  }

  private def changeState(state: State) {
    setState(state)

    stateMachineTarget.save()
  }

  private def validateStateTransition(endState: State) {
    val startState = getState

    if (! validStateTransitions(endState).contains(startState))
      throw new RuntimeException("Unsupported state transition: %s to %s".format(startState, endState))
  }

}
