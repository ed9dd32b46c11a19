package com.meltatia.services.health

class AppHealthCheckService(val appName: String) {

  val APP_HEALTH_STATUS_APP_UP = "appUp"
  val APP_HEALTH_STATUS_APP_DOWN = "appDown"
  val APP_HEALTH_STATUS_APP_MAINTAIN = "appMaint"

  private val checkList = new collection.mutable.ListBuffer[Check]

  def verifyChecks(ipAddress: String): xml.Elem = {
    checkList.foreach { (t) =>
      if (!t.skipFlag) {
        t.verify()
      }
    }
    toXML
  }

  private def toXML: xml.Elem = {
    val children = checkList.map(_.toXML)
    import xml._
    val status = getAppStatus
    val statusDesc = getStatusDesc(status)
    val app = <app>{children}</app>
    app % Attribute(None, "name", Text(appName),
      Attribute(None, "appStatus", Text(status.toString),
        Attribute(None, "appStatusDesc", Text(statusDesc), Null)))
  }

  private def getAppStatus: Int = {
    if (checkList.exists(_.getStatus == Check.STATUS_FAILED)) {
      Check.STATUS_FAILED
    } else {
      Check.STATUS_PASSED
    }
  }

  private def getStatusDesc(appStatus: Int): String = {
    appStatus match {
      case Check.STATUS_PASSED => APP_HEALTH_STATUS_APP_UP
      case Check.STATUS_FAILED => APP_HEALTH_STATUS_APP_DOWN
      case _ => throw new UnsupportedOperationException("Not yet implemented!")
    }
  }

  def addCheck(c: Check) {
    checkList.append(c)
  }

}
