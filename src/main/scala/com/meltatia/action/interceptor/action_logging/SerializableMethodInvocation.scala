/*
 * Flattens a MethodInvocation into strings for JSON. Each argument is marshalled to JSON text.
 * When the target is a Behavior, the entity type and id of its behaviorTarget become refType and
 * refId; otherwise both are null.
 */
package com.meltatia.action.interceptor.action_logging

import org.aopalliance.intercept.MethodInvocation
import com.meltatia.util.Jsonable
import com.meltatia.action.Behavior

case class SerializableMethodInvocation(klass: String, method: String, args: Array[String], refType: String, refId: String) extends Jsonable

object SerializableMethodInvocation {
  def apply(mi: MethodInvocation): SerializableMethodInvocation = {
    // A null argument array becomes an empty one, so args is never null.
    val args = if (mi.getArguments == null) Array[String]()
    else mi.getArguments.map(arg ⇒ { Jsonable.marshall(arg) })
    val lObject = if (mi.getThis().isInstanceOf[Behavior]) mi.getThis().asInstanceOf[Behavior].behaviorTarget else null
    val refType = if (lObject == null) null else lObject.entityType.getCanonicalName
    val refId = if (lObject == null) null else lObject.getId

    // For example, a call on a class that implements an interface declaring the method is recorded
    // under that interface's name.
    val klass = MethodInvocationFactory.findKlass(mi.getMethod)

    new SerializableMethodInvocation(klass,
      mi.getMethod.getName,
      args,
      refType,
      refId)
  }
}
