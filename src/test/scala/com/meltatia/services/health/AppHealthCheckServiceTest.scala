/*
 * Builds a health report with MySQL, Mongo and Redis checks and reads the returned XML: each
 * service element's name and status, and the app's overall status attributes. The Redis port is a
 * parameter so that one test can point the check at a port where nothing listens. The companion's
 * BeforeClass starts Hibernate and Mongo and writes one document before the checks run.
 */
package com.meltatia.services.health

import java.net.ServerSocket
import com.mongodb.casbah.Imports._
import org.junit.{BeforeClass, Test}
import org.junit.Assert._
import com.meltatia.TestServices
import com.meltatia.config.CoreConfig
import com.meltatia.mongodb.MongoDbFactory

/** The health report over MariaDB, Mongo and Redis as XML. */
class AppHealthCheckServiceTest {

  def report(redisPort: Int) = {
    val service = new AppHealthCheckService("core")
    service.addCheck(new MySQLDBCheck)
    service.addCheck(new MongoDBCheck)
    service.addCheck(new RedisCheck(port = redisPort))
    service.verifyChecks("127.0.0.1")
  }

  /**
   * Maps each service name attribute to its status text; the tests read 1 as up and 0 as down.
   */
  def statuses(app: scala.xml.Elem) = (app \ "service").map(s => (s \ "@name").text -> (s \ "status").text).toMap

  @Test def reportsEachServiceUp() {
    val app = report(CoreConfig.baldurRedisPort)
    assertEquals("core", (app \ "@name").text)
    assertEquals(Map("MySQL" -> "1", "MongoDB" -> "1", "Redis" -> "1"), statuses(app))
    assertEquals("appUp", (app \ "@appStatusDesc").text)
    assertEquals("1", (app \ "@appStatus").text)
  }

  @Test def reportsTheAppDownWhenRedisIsDown() {
    // Port 0 asks the OS for a free port. Closing the socket leaves nothing listening there, so
    // the Redis check fails.
    val closed = { val socket = new ServerSocket(0); try socket.getLocalPort finally socket.close() }
    val app = report(closed)
    // One service down is enough to mark the whole app appDown with status 0.
    assertEquals(Map("MySQL" -> "1", "MongoDB" -> "1", "Redis" -> "0"), statuses(app))
    assertEquals("appDown", (app \ "@appStatusDesc").text)
    assertEquals("0", (app \ "@appStatus").text)
  }
}

object AppHealthCheckServiceTest {
  /** MariaDB through Hibernate, and Mongo holding a database as a running platform's does. */
  @BeforeClass def services() {
    TestServices.hibernate
    TestServices.mongo
    val connection = MongoDbFactory.connection
    // Mongo creates a database on its first write, so this insert makes the authLogDb database
    // exist for MongoDBCheck. The connection is closed in finally.
    try connection(CoreConfig.authLogDb)("health_checks").insert(MongoDBObject("checked" -> "AppHealthCheckServiceTest"))
    finally connection.close()
  }
}
