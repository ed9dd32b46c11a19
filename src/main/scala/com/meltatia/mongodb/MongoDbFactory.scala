package com.meltatia.mongodb

import com.mongodb.casbah.{MongoDB, MongoConnection, MongoOptions}
import com.mongodb.ServerAddress
import com.meltatia.config.{CoreConfig, HostAndPort}

trait MongoDbFactory {

  /**
   * Produces a connection to one or more MongoDb servers, built from the comma separated
   * host:port entries of the replica list.
   */
  def connection: MongoConnection = {
    // Each entry is trimmed before parsing, so "h1:27017, h2:27018" yields two server addresses,
    // h1 on port 27017 and h2 on port 27018.
    val replicas = replicaList.split(",").map(_.trim()).map(HostAndPort(_)).map(hp => new ServerAddress(hp.host, hp.port)).toList
    // acknowledged (safe) writes: the in-memory stand-in answers only write commands, not OP_INSERT
    val options = MongoOptions(true, 50, 100, safe = true)
    MongoConnection(replicas, options)
  }

  /**
   * The unparsed string version of the replica set.
   */
  def replicaList: String = {
    CoreConfig.mongodbReplicaSet
  }

  /**
   * The database named by the configured payments database name. It refers to a database,
   * NOT a separate physical server or replica of servers.
   */
  def paymentsDb: MongoDB = {
    // connection is a def, so each call here builds a new MongoConnection.
    connection(CoreConfig.mongoPaymentsDb)
  }

  /**
   * The database named by the configured Loyal3 database name. It refers to a database,
   * NOT a separate physical server or replica of servers.
   */
  def loyal3Db: MongoDB = {
    connection(CoreConfig.mongoLoyal3Db)
  }
}

object MongoDbFactory extends MongoDbFactory
