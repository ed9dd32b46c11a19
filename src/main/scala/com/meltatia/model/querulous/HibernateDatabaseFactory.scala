package com.meltatia.model.querulous

import com.meltatia.model.hibernate.Hibernate
import org.hibernate.impl.SessionFactoryImpl
import java.sql.Connection
import com.meltatia.util.logging.Logging
import com.twitter.querulous.database.{Database, DatabaseFactory}
import java.util.concurrent.TimeUnit
import com.twitter.util.Duration

/**
 * A Querulous [[com.twitter.querulous.database.DatabaseFactory]] that relies on a Hibernate `ConnectionProvider` to supply
 * managed connections, so that connections come from the same provider that Hibernate uses.
 */
class HibernateDatabaseFactory extends DatabaseFactory with Database with Logging {

  /**
   * Read once when the factory is built, so Hibernate's session factory must exist first; the cast
   * throws unless it is a SessionFactoryImpl.
   */
  val provider = Hibernate.sessionFactory.asInstanceOf[SessionFactoryImpl].getConnectionProvider()
  var hosts: List[String] = _
  var name: String = _
  var extraUrlOptions: Map[String, String] = _
  var username: String = _
  var driverName: String = _

  // Twitter Duration

  def openTimeout: Duration = Duration(5, TimeUnit.SECONDS)

  def open(): Connection = {
    info("## creating new database connection")
    provider.getConnection()
  }

  /**
   * Closes the connection only if it is still open, then always hands it back to the provider.
   */
  def close(connection: Connection) {
    if (!connection.isClosed) {
      connection.close()
    }
    info("## releasing database connection")
    provider.closeConnection(connection)
  }

  // #apply overrides DatabaseFactory#apply and is called by StandardQueryEvaluatorFactory#apply
  // This allows us to store connection details but ignore them; instead delegating to the Hibernate ConnectionProvider

  def apply(dbhosts: List[String], dbname: String, username: String, password: String, urlOptions: Map[String, String], driverName: String): Database = {
    // These are kept only for reference; open() ignores them, and the password is dropped.
    hosts = dbhosts
    name = dbname
    this.username = username
    this.extraUrlOptions = urlOptions
    this.driverName = driverName
    this
  }
}
