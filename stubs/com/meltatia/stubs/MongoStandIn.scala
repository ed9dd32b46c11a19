// Stand-in for MongoDB, which has no package on these machines: an in-memory MongoDB server
// (de.bwaldvogel:mongo-java-server) listening where the settings name Mongo (core.mongodb.replica_set).
package com.meltatia.stubs

import java.util.Properties
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend

object MongoStandIn {
  /** host and port of the first entry of core.mongodb.replica_set in core.properties */
  def address: (String, Int) = {
    val properties = new Properties
    val in = getClass.getClassLoader.getResourceAsStream("core.properties")
    try properties.load(in) finally in.close()
    val Array(host, port) = properties.getProperty("core.mongodb.replica_set").split(",")(0).trim.split(":")
    (host, port.toInt)
  }

  def start(): MongoServer = {
    val server = new MongoServer(new MemoryBackend)
    val (host, port) = address
    server.bind(host, port)
    server
  }

  def main(args: Array[String]) {
    val server = start()
    println("MongoDB stand-in listening on " + server.getLocalAddress)
    sys.addShutdownHook(server.shutdown())
    Thread.currentThread.join()
  }
}
