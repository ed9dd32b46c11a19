package com.meltatia.model.hibernate

import java.sql.{PreparedStatement, ResultSet, Types}
import org.hibernate.`type`.StandardBasicTypes
import org.hibernate.usertype.EnhancedUserType
import org.joda.time.DateTime
import com.meltatia.util.logging.Logging
import com.meltatia.util.{Formatting, TimeSource}

class PersistentDateTime extends EnhancedUserType with java.io.Serializable with Formatting with Logging {
  
  private final val SQL_TYPES: Array[Int] = Array(Types.TIMESTAMP)
  
  
  def sqlTypes(): Array[Int] = { SQL_TYPES }
  def returnedClass(): Class[_] = classOf[DateTime]
  override def equals(x: AnyRef, y: AnyRef) : Boolean = { 
    if (x eq y) {
       true
    }
    else if ((x == null) || (y == null)) { 
      false
    }
    else {
      val dtx : DateTime = x.asInstanceOf[DateTime]
      val dty : DateTime = y.asInstanceOf[DateTime]
      // Joda equality also compares chronology, so the same instant in another zone counts as
      // changed.
      return dtx == dty
    }
  }
  def hashCode(target: AnyRef) : Int = { target.hashCode }
  def nullSafeGet(resultSet: ResultSet, strings: Array[String], `object`: AnyRef) : AnyRef = {
    // Only the first column name is read; sqlTypes declares a single TIMESTAMP column.
    nullSafeGet(resultSet, strings(0))
  }
  def nullSafeGet(resultSet: ResultSet, string: String) : AnyRef = {
    val timestamp = StandardBasicTypes.TIMESTAMP.nullSafeGet(resultSet, string).asInstanceOf[java.sql.Timestamp]
    // SQL NULL comes back as a null DateTime, not a default value.
    val dateTime: DateTime = if (timestamp == null) null
    else {
      TimeSource.newDateTimeFromJdbc(timestamp)
    }
    dateTime
  }
  
  def nullSafeSet(preparedStatement: PreparedStatement, value: AnyRef, index: Int) : Unit = { 
    if (value == null) {
      StandardBasicTypes.TIMESTAMP.nullSafeSet(preparedStatement, null, index)
    }
    else {
      val dateTime : DateTime = value.asInstanceOf[DateTime]
      // Reads convert back through TimeSource.newDateTimeFromJdbc, so this write and that read
      // must change together or stored values will not read back equal.
      StandardBasicTypes.TIMESTAMP.nullSafeSet(preparedStatement, dateTime.toTimestampGMT, index)
    }
  }
  
  //DateTime values are reported to hibernate as immutable, so the same instance is returned.
  def deepCopy(value: AnyRef) : AnyRef = { 
     value
    }
  
  def isMutable(): Boolean = { false}
  
  //Whatever state is returned by disassemble will eventually be passed to assemble, but for custom
  //user types there is no expectation that this state be actually Serializable, so while this
  //is an opportunity to deep copy by serializing, the return from this method is not required
  //to be serializable.
  override def disassemble(value: AnyRef) : java.io.Serializable = { 
    value.asInstanceOf[java.io.Serializable] 
  }
  
  override def assemble(cached: java.io.Serializable, value: AnyRef) : AnyRef = { cached.asInstanceOf[AnyRef] }
  
  
  override  def replace(original: AnyRef, target: AnyRef, owner: AnyRef) : AnyRef = { original }
  override def objectToSQLString(target: AnyRef) : String = {
    throw new UnsupportedOperationException()
  }
  
  override def toXMLString(target: AnyRef) : String = { target.toString }
  
  override def fromXMLString(string: String) : AnyRef = { 
    // Accepts the ISO-8601 text that toXMLString produces via DateTime.toString.
    new DateTime(string) } 
}
