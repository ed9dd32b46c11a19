/*
 * Stamps entity timestamps through Hibernate's interceptor callbacks. On insert, onSave fills a
 * null createdAt with the current time, then sets updatedAt when it is null or createdAt was just
 * filled. On a dirty flush, onFlushDirty always overwrites updatedAt. Each callback returns true
 * only when it wrote into the state array, so Hibernate picks up the change.
 */
package com.meltatia.model.hibernate

import java.io.Serializable
import org.joda.time.DateTime
import org.hibernate.`type`.Type
import com.meltatia.util.{TimeSource, Formatting}
import org.hibernate.{EmptyInterceptor, Interceptor}
import com.meltatia.util.logging.Logging

class L3Interceptor extends EmptyInterceptor with Interceptor with Logging with Formatting {
  final val UPDATED_AT = "updatedAt"
  final val CREATED_AT = "createdAt"

  @Override
  override def onSave(entity: Object, id: Serializable,
                      state: Array[Object], propertyNames: Array[String], types: Array[Type]): Boolean = {
    var stateChanged = false

    // lazy init so we only get a time and create a datetime instance if we actually need it
    var now: DateTime = null

    var i : Int = 0
    while (i < propertyNames.length) {
      if (CREATED_AT == propertyNames(i) && state(i) == null) {
        now = TimeSource.newDateTime

        state(i) = now
        stateChanged = true

        // Forcing i to the array length ends the loop after the first matching property.
        i = propertyNames.length
      }else{
        i += 1
      }
    }

    i = 0
    while(i < propertyNames.length){
      // When createdAt was just set, updatedAt gets the same instant, so a new row's two
      // timestamps are equal.
      if (UPDATED_AT == propertyNames(i) && (state(i) == null || stateChanged)) {
        if(now == null)
          now = TimeSource.newDateTime

        state.update(i,now)
        stateChanged = true

        i = propertyNames.length
      }else{
        i += 1
      }
    }

    return stateChanged
  }

  @Override
  override def onFlushDirty(entity: Object, id: Serializable,
                            currentState: Array[Object], previousState: Array[Object], propertyNames: Array[String], types: Array[Type]): Boolean = {
    var stateChanged = false
    // The time is taken even when the entity has no updatedAt property.
    val now : DateTime = TimeSource.newDateTime

    var i : Int = 0
    while(i < propertyNames.length){
      if (UPDATED_AT == propertyNames(i)) {
        currentState(i) = now

        stateChanged = true
        i = propertyNames.length
      }else{
        i+=1
      }
    }

    // An entity without updatedAt returns false, leaving its state unmodified.
    return stateChanged
  }
}
