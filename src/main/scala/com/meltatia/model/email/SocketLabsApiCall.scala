/*
 * Persists one record per SocketLabs API call in the socket_labs_api_calls table. Each record
 * holds the method called, an optional index and count, a start and end date, the HTTP status and
 * the full response body. The companion object mixes in Crud typed to this entity.
 */
package com.meltatia.model.email

import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended
import javax.persistence.{Table, Column, Entity}
import com.meltatia.model.hibernate.Crud
import org.hibernate.annotations.Type
import java.sql.Date

@Entity
@Table(name="socket_labs_api_calls")
class SocketLabsApiCall extends LObjectExtended {

  @Column(name="method_name")
  @BeanProperty
  var methodName: String = _

  /**
   * indexVal and count start as None rather than null, and are mapped through a custom Hibernate
   * type instead of the default column mapping.
   */
  @Column(name="index_val")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var indexVal: Option[Long] = None

  @Column(name="start_date")
  @BeanProperty
  var startDate : java.sql.Date = _

  @Column(name="end_date")
  @BeanProperty
  var endDate: Date = _

  @Column(name="count")
  @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
  @BeanProperty
  var count: Option[Long] = None

  @Column(name="http_status")
  @BeanProperty
  var httpStatus: String = _

  /**
   * Lob lets the raw response body exceed an ordinary string column's length.
   */
  @javax.persistence.Lob
  @Column(name="raw_response")
  @BeanProperty
  var rawResponse: String = _

}

object SocketLabsApiCall extends Crud[SocketLabsApiCall]
