/*
 * Lets Querulous run queries on the current Hibernate session's JDBC connection. The same object
 * serves as both factory and database: apply records the settings and returns itself, and open
 * flushes pending session changes before handing out that connection.
 */
package com.meltatia.model.querulous

import java.sql.Connection
import scala.collection.immutable.Map
import com.twitter.querulous.database.DatabaseFactory
import com.twitter.querulous.database.Database
import com.twitter.util.Duration
import java.util.concurrent.TimeUnit
import com.meltatia.model.hibernate.Hibernate

class ThreadLocalSessionDatabaseFactory extends DatabaseFactory with Database {
    var hosts: List[String] = null
    var name: String = null
    var extraUrlOptions: Map[String, String] = null
    var username: String = null
    var driverName: String = null

    def openTimeout = Duration(5, TimeUnit.SECONDS)

    def open() = {
        // flush the current Hibernate session before handing out its connection
        Hibernate.currentSession.flush()
        Hibernate.currentSession.connection
    }

    /**
     * Does nothing, so the connection stays open and closing it remains the Hibernate session's
     * job.
     */
    def close(connection: Connection) = {}

    def apply(dbhosts: List[String], dbname: String, username: String, password: String, urlOptions: Map[String, String], driverName: String): Database = {
        hosts = dbhosts
        name = dbname
        this.username = username
        extraUrlOptions = urlOptions
        this.driverName = driverName
        // Returns this shared instance, so each apply call overwrites the fields set by the
        // previous one.
        this
    }
}
