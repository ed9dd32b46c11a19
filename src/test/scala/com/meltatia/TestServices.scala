package com.meltatia

import java.net.Socket
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.stubs.MongoStandIn

/** What the tests share in one JVM: Hibernate on MariaDB, and the Mongo stand-in unless one already listens. */
object TestServices {
  lazy val hibernate: Unit = Hibernate.init()

  lazy val mongo: Unit = {
    val (host, port) = MongoStandIn.address
    val listening = try { new Socket(host, port).close(); true } catch { case e: java.io.IOException => false }
    if (!listening) MongoStandIn.start()
  }
}
