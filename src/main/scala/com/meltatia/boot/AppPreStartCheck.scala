/*
 * Checks at startup that MySQL (through Hibernate), Redis and MongoDB can be reached.
 * startServices walks a list of service labels, sends each one to the matching connect method and
 * records the result in a map, calling systemExit when a service cannot be reached. Each connect
 * method makes one attempt. On failure it sleeps, then calls itself with one fewer retry and a
 * doubled interval. The stack trace is logged only on the last attempt. When skipFlag is true,
 * each check returns true without connecting.
 */
package com.meltatia.boot

import java.util.logging.Logger
import com.meltatia.util.logging.Logging
import com.meltatia.config.CoreConfig
import com.meltatia.mongodb.MongoDbFactory
import java.util.logging.Level
import java.util.logging.ConsoleHandler
import java.io.FileOutputStream
import java.util.logging.LogManager
import scala.collection.immutable.Map
import com.meltatia.model.hibernate.Hibernate
import javax.crypto.IllegalBlockSizeException
import redis.clients.jedis.JedisPool
import redis.clients.jedis.JedisPoolConfig
import com.meltatia.util.RandomHelpers

/**
 * Startup check that the services the app depends on can be reached.
 *
 * Checks:
 * 1. MySQL connection (through Hibernate)
 * 2. Redis connection
 * 3. MongoDB connection
 */
trait AppPreStartCheck extends Logging with RandomHelpers {
  /**
   * These labels are the strings startServices matches on and the keys of its result map.
   */
  val MONGO_CONNECTION = "Mongo DB"
  val HIBERNATE = "Hibernate / MySQL DB"
  val REDIS = "Redis"
  
  def connectToMySQL(noOfRetries: Int, retryInterval: Long): Boolean = {
    if (!skipFlag) {
      info("check mysql: %s" format (CoreConfig.hibernateProperties.get("hibernate.connection.url")))
      var success = try {
        // force initialization of the underlying hibernate factory
        Hibernate.init()
        // if we got here with no exception, we're good
        true
      } catch {
        // a bad encryption key aborts the startup
        case ex: IllegalBlockSizeException => { 
          error("****************************Error while loading the encryption key, the stack trace is ... ***************************")
          error(ex)
          // systemExit calls System.exit(1), so the false that follows only gives this branch a
          // Boolean type.
          systemExit
          false
        }
        case x: Throwable => {
          // The stack trace is logged only when no retries remain, so earlier failures log just
          // the retrying line.
          if (noOfRetries < 1) {
            error("****************************Could not connect to MySQL, %s,the stack trace is ... ***************************" format (CoreConfig.hibernateProperties.get("hibernate.connection.url")))
            error(x)
          }
          false
        }
      }
      if (success != true && noOfRetries > 0) {
        error("****************************Could not connect to MySQL, %s, retrying... ***************************" format (CoreConfig.hibernateProperties.get("hibernate.connection.url")))

        Thread.sleep(retryInterval)
        // Example: noOfRetries 3 and retryInterval 1000 give four attempts, with waits of 1000,
        // 2000 and 4000 ms between them.
        success = connectToMySQL(noOfRetries - 1, retryInterval * 2)
      }
      success
    } else {
      true
    }
  }
  
  def connectToRedis(noOfRetries: Int, retryInterval: Long): Boolean = {
    if (!skipFlag) {
      info("check redis: %s:%s" format (CoreConfig.jedisHost, CoreConfig.jedisPort))
      // A new pool is built for each attempt and destroyed in finally, so a retry never reuses a
      // pool from a failed attempt.
      val jedisPool = new JedisPool(new JedisPoolConfig(), CoreConfig.jedisHost, CoreConfig.jedisPort)
      var success = try {
        // Trigger a connection from the pool
        val jedis = jedisPool.getResource
        // Borrowing a resource makes the connection attempt; disconnect then drops the socket
        // before the pool is destroyed.
        jedis.disconnect()
        // if we got here with no exception, we're good
        true
      } catch {
        case x: Throwable => {
          if (noOfRetries < 1) {
            error("****************************Could not connect to Redis, %s:%s, the stack trace is ... ***************************" format (CoreConfig.jedisHost, CoreConfig.jedisPort))
            error(x)
          }
          false
        }
      } finally {
        jedisPool.destroy()
      }
      if (success != true && noOfRetries > 0) {
        error("****************************Could not connect to Redis, %s:%s, retrying... ***************************" format (CoreConfig.jedisHost, CoreConfig.jedisPort))

        Thread.sleep(retryInterval)
        success = connectToRedis(noOfRetries - 1, retryInterval * 2)
      }
      success
    }
    else
      true
  }

  // Disable MongoDB logger console log
  class MyHandler extends ConsoleHandler {
    // Level OFF stops this handler from publishing records, and its stream points at a file rather
    // than the console.
    setLevel(Level.OFF)
    val outputStream = new FileOutputStream(CoreConfig.mongoTempLoggingFile);
    setOutputStream(outputStream);
    //Override close() to close the file stream
    override def close() = { outputStream.close() }
  }
  
  def connectToMongo(noOfRetries: Int, retryInterval: Long): Boolean = {
    if (!skipFlag) {
      val conn = MongoDbFactory.connection
      val mongoLogger = Logger.getLogger("com.mongodb.port.");
      val handler = new MyHandler

      info("check mongodb.  replicas: %s" format (conn.allAddress))

      // This is a val because a failed attempt returns the recursive result directly, without
      // reassigning success.
      val success = try {
        
        mongoLogger.addHandler(handler)
        LogManager.getLogManager().addLogger(mongoLogger);
        // will force a connection attempt
        conn.getDatabaseNames
        // if we got here, things worked.
        true
      } catch {
        case x: Throwable => {
          if (noOfRetries < 1) {
            error("****************************Could not connect to Mongo the stack trace is ... ***************************")
            error(x)
          }
          false
        }
      } finally {
        mongoLogger.removeHandler(handler)
        handler.close()
        // The handler is detached and the connection closed after every attempt, whether it passed
        // or failed. A retry reads MongoDbFactory.connection again.
        conn.close()
      }

      if (success)
        true
      else {
        if (noOfRetries > 0) {

          error("****************************Could not connect to Mongo retrying... ***************************")

          Thread.sleep(retryInterval)
          connectToMongo(noOfRetries - 1, retryInterval * 2)
        } else {
            false
         }
       }
    } else {
    	true
    }
  }
  
  /**
   * Go through services and make sure they are running
   */
  def startServices(services:List[String] ,noOfRetries: Int = CoreConfig.serviceConnectRetries, retryInterval: Long = CoreConfig.serviceConnectRetryInterval) : Map[String, Boolean]= {
    // Results are keyed by label, so a label that appears twice in the list is checked twice, and
    // the later result replaces the earlier one.
    var isStarted:Map[String, Boolean] = Map()
    info("start service check.")
    services foreach{ service =>
      // A label that matches none of the three constants throws a MatchError here.
      val isConnected = service match {
        case HIBERNATE => connectToMySQL(noOfRetries, retryInterval)
        case REDIS => connectToRedis(noOfRetries, retryInterval)
        case MONGO_CONNECTION => connectToMongo(noOfRetries, retryInterval) 
      }
    
    if (isConnected) {
      info("**************************** %s is connected successfully****************************" format (service))

      isStarted += (service -> true)
     } else {
       isStarted += (service -> false)
       error("****************************Could not connect to %s, exiting the IPO app startup ***************************" format (service))
    	// Unless systemExit is overridden to return, the process ends here, so the map is only
    	// returned with every value true.
    	systemExit
     }
    }
   isStarted
  }
  
  def systemExit() {
    System.exit(1)
  }

  
  /**
   * Overriding this to return true makes every connect method report success without touching the
   * services.
   */
  def skipFlag:Boolean = false
}

/**
 * Gives a ready instance with the default skipFlag and systemExit behaviour.
 */
object AppPreStartCheck extends AppPreStartCheck {}
