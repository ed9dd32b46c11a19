package com.meltatia.services.health
import com.meltatia.model.querulous.Querulous
import com.meltatia.util.logging.Logging
import com.meltatia.config.CoreConfig
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.mongodb.MongoDbFactory
import com.meltatia.baldur.events.RedisPool

/**
 * Abstract class for holding supporting methods all check classes must implement.
 *
 */
abstract class Check(val taskName: String, var skipFlag: Boolean = false) {
  var message: String = "validation skipped"
  var status: Int = Check.STATUS_SKIPPED

  def verifyTask(): Unit

  def verify() {
    
    if (skipFlag) {
      status = Check.STATUS_SKIPPED
      message = "validation skipped."
    }
    else
    verifyTask()
  }

  def getMessage: String = {
    message
  }

  def getStatus: Int = {
    status
  }
  
  def toXML = {
        <service name={ taskName }>
          <status>{ status }</status>
          <desc>{ message }</desc>
        </service>
  }
  
  override def toString(): String = {
    "task: %s status: %d message: %s".format(taskName, status, message)
  }

}

class MySQLDBCheck(skipFlag: Boolean = false) extends Check("MySQL", skipFlag) with Logging{

  def verifyTask() = {
    try {
        if (Hibernate.txReadOnly(Querulous.count("select 1 'count(*)'"))!=0) {
          status = Check.STATUS_PASSED
          message = "PASSED"
        } else {
          status = Check.STATUS_FAILED
          message = "FAILED"
        }
      } catch {
        case ex: Exception => logger.error("MySQL Error", ex); status = Check.STATUS_FAILED; message = ex.getMessage
      }
  }
}

class MongoDBCheck(skipFlag: Boolean = false) extends Check("MongoDB", skipFlag) with Logging {

  def verifyTask() = {
    val mongoConnection = MongoDbFactory.connection
    try {
      val names = mongoConnection.getDatabaseNames
      if (names.length == 0) {
        status = Check.STATUS_FAILED
        message = "FAILED"
      } else {
        status = Check.STATUS_PASSED
        message = "PASSED"
      }
    } catch {
      case ex: Exception => logger.error("Mongo DB Error", ex); status = Check.STATUS_FAILED; message = ex.getMessage
    } finally {
      mongoConnection.close();
    }
  }
}

class RedisCheck(skipFlag: Boolean = false, host: String = CoreConfig.baldurRedisHost, port: Int = CoreConfig.baldurRedisPort) extends Check("Redis", skipFlag) with Logging {

  def verifyTask() = {
    var r: RedisPool = null
    try {
      r = new RedisPool(host, port)
      r.jedisSet("HEALTH_CHECK_REDIS", "1")
      if (r.jedisKeys("*").size == 0) {
        status = Check.STATUS_FAILED
        message = "FAILED"
      } else {
        status = Check.STATUS_PASSED
        message = "PASSED"
      }
      r.jedisDel("HEALTH_CHECK_REDIS")
    } catch {
      case ex: Exception => logger.error("Redis Error", ex); status = Check.STATUS_FAILED; message = ex.getMessage
    } finally {
      if (r != null) r.close()
    }
  }
}

object Check {
  val STATUS_PASSED = 1
  val STATUS_FAILED = 0
  val STATUS_SKIPPED = 2
}
