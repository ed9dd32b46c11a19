/*
 * Maps a Polymorph, a pair of string fields objectId and objectType, onto two adjacent string
 * columns as a Hibernate composite user type. Reads build a new Polymorph from the two named
 * columns. Writes bind objectId at the given index and objectType at index+1, matching the order
 * in getPropertyNames. For caching, disassemble turns the value into a JSON string with toJson and
 * assemble parses it back, so the two formats must agree.
 */
package com.meltatia.model.hibernate

import org.hibernate.engine.SessionImplementor
import org.hibernate.usertype.CompositeUserType
import java.sql.PreparedStatement
import org.hibernate.`type`.{StandardBasicTypes, StringType, Type}
import java.sql.ResultSet
import org.hibernate.HibernateException
import net.liftweb.json._
import com.meltatia.util.logging.Logging

class PolymorphUserType extends CompositeUserType with Logging {
  
  /**
   * The implicit formats are needed by extract[Polymorph] in assemble.
   */
  implicit val formats = DefaultFormats // Brings in default date formats etc.
 
  override def replace(original: AnyRef, target: AnyRef, session: SessionImplementor, owner: AnyRef):
  	AnyRef = {
    
  	// If either side is null or not a Polymorph, the call logs a warning and returns null.
  	// Otherwise it copies both fields into target and returns target.
  	if ((!original.isInstanceOf[Polymorph]) || (!target.isInstanceOf[Polymorph])) {
  	  warn( "requrested to replace an unknown set of objects %s and %s".format(original, target))
  	  return null
  	} 
  	else {
  		val polyFrom: Polymorph = original.asInstanceOf[Polymorph]
  		val polyTo: Polymorph = target.asInstanceOf[Polymorph]
  		polyTo.objectId = polyFrom.objectId;
  		polyTo.objectType = polyFrom.objectType;
  		return polyTo;
  	}
  }
  
  override def assemble(cached: java.io.Serializable, session: SessionImplementor, owner: AnyRef): AnyRef = {
    Option(cached) match {
      // Only a String cache entry is parsed; null or any other cached type yields null.
      case Some(s:String) => JsonParser.parse(s).extract[Polymorph]
      case _ => null
    }
  }
  override def disassemble(value: AnyRef, session: SessionImplementor) : java.io.Serializable = { 
    val a: String = value match {
      case p:Polymorph => p.toJson
      case _ => null
    }
  	a
  }
  override def isMutable(): Boolean = { true }
  
  /**
   * Returns a new instance because the type is mutable, so later edits to the entity's value don't
   * change this copy. A non-Polymorph yields null.
   */
  override def deepCopy(value: AnyRef) : AnyRef = { 
    value match {
      case p:Polymorph => new Polymorph(p.objectId, p.objectType)
      case _ => null
    }
  }
  
  override def nullSafeSet(st: PreparedStatement, value: AnyRef, index: Int, session: SessionImplementor): Unit = {
  	if (value eq null) {
  		StandardBasicTypes.STRING.nullSafeSet(st, null, index, session)
  		StandardBasicTypes.STRING.nullSafeSet(st, null, index+1, session)
  	} 
  	else {
  		// There is only a Polymorph case, so a non-null value of another type throws a MatchError.
  		val poly: Polymorph = value match {
  	      case p:Polymorph => p 
        }
  		StandardBasicTypes.STRING.nullSafeSet(st, poly.objectId, index, session)
  		StandardBasicTypes.STRING.nullSafeSet(st, poly.objectType, index+1, session)
  	}

  }
  override def nullSafeGet(rs: ResultSet, names: Array[String], session: SessionImplementor, owner: AnyRef):
  	AnyRef = {
    val idField: String = names(0)
    val typeField: String = names(1)
    // A row holding NULL in both columns still yields Polymorph(null, null), not null.
    if (idField != null && typeField != null) {
      val objectId: String = StandardBasicTypes.STRING.nullSafeGet(rs, idField, session).asInstanceOf[String]
      val objectType: String = StandardBasicTypes.STRING.nullSafeGet(rs, typeField, session).asInstanceOf[String]
      return new Polymorph(objectId, objectType);
    }
    return null;
  }
  override def hashCode(x: AnyRef): Int = {
    x match {
      // Hashes the joined string, so ("7", "User") hashes "7:User".
      case p:Polymorph => (p.objectId + ":" + p.objectType).hashCode
      case null => 0
      case _ => throw new HibernateException("unable to determine hashCode for non-Polymorph type")
    }
  }
  
  override def equals(x: AnyRef, y: AnyRef): Boolean = {
  	// Two nulls are equal. Otherwise a null or non-Polymorph on either side gives false.
  	if ((x eq null) || (y eq null) || !x.isInstanceOf[Polymorph] || !y.isInstanceOf[Polymorph]) {
  		return (x eq null) && (y eq null);
  	}
  	val poly1: Polymorph = x.asInstanceOf[Polymorph];
  	val poly2: Polymorph = y.asInstanceOf[Polymorph];
  	return (poly1.objectId == poly2.objectId) && (poly1.objectType == poly2.objectType);
  }
  override def returnedClass(): Class[Polymorph] = classOf[Polymorph]

  override def setPropertyValue(component: AnyRef, property: Int, value: AnyRef) {
  	if (component ne null) {
  		// Any non-null value is stored through toString. Property 0 sets objectId, and any other
  		// index sets objectType.
  		val s: String = if (value eq null) null else value.toString()
  		val polymorph: Polymorph = component.asInstanceOf[Polymorph]
  		if (property == 0) {polymorph.objectId = s}
  		else {polymorph.objectType = s}
  	}
  }
  override def getPropertyValue(component: AnyRef, property: Int): Object = {
  	val a: String = component match{
      // Uses the same index rule as setPropertyValue: 0 is objectId, and anything else is
      // objectType.
      case p:Polymorph => if (property == 0) p.objectId
      				  else p.objectType
      case _ => null
    }
    a.asInstanceOf[Object]
  }
  override def getPropertyTypes(): Array[Type] = { Array(StringType.INSTANCE, StringType.INSTANCE) }
  
  override def getPropertyNames(): Array[String] = { Array("objectId", "objectType") }
}
