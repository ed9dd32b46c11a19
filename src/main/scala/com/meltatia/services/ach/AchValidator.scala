/*
 * Checks bank routing numbers against a remote ABA web service through a generated stub. A config
 * flag gates both methods: when it is off, no remote call is made and fixed results come back.
 * verifyABA logs on first, so each check makes two remote calls.
 */
package com.meltatia.services.ach

import com.meltatia.services.ach.lyons.{ATMServiceStub, ABAServiceStub}
import com.meltatia.util.logging.Logging
import com.meltatia.config.CoreConfig

/**
 * todo: clean up layers
 */
object AchValidator extends Logging {

  /**
   * Read once when the object is initialized, so later config changes are not seen.
   */
  private val DEFAULT_LYONS_ENABLED = CoreConfig.achLyonsEnabled
  private val COMPANY_ID = CoreConfig.achLyonsCompanyId
  private val USERNAME = CoreConfig.achLyonsUserName
  private val PASSWORD = CoreConfig.achLyonsPassword

  val atmService = new ATMServiceStub
  val abaService = new ABAServiceStub

  /**
   * Call Logon method in the ABA web service.
   */
  def getABALogonToken: String = {
    if (DEFAULT_LYONS_ENABLED) {
      val logon = new ABAServiceStub.Logon
      logon.setCompanyID(COMPANY_ID)
      logon.setUserName(USERNAME)
      logon.setPassword(PASSWORD)
      try {
        abaService.logon(logon).getLogonResult()
      } catch {
        case x: Throwable => {
          logger.error("Aba logon failure.", x);
          // Rethrown after logging, so callers of verifyABA get the logon failure too.
          throw x
        }
      }
    } else {
      logger.info("AchValidator.getABALogonToken(): ach.lyons.enabled=false. return fake token. ")
      return "lyonsDisabled-this-is-fake-token"
    }
  }

  /**
   * Call VerifyABA method in the ABA web service.
   */
  def verifyABA(routingNumber: String): Boolean = {
    if (DEFAULT_LYONS_ENABLED) {
      // A new token is fetched on every call, so no session is cached here.
      val token = getABALogonToken
      val verifyABA = new ABAServiceStub.VerifyABA
      verifyABA.setToken(token)
      verifyABA.setAba(routingNumber)
      // Unlike logon, failures here are neither caught nor logged.
      val response = abaService.verifyABA(verifyABA)
      response.getVerifyABAResult()
    } else {
      logger.info("verifyABA(routingNumber: String): ach.lyons.enabled=false. return true ")
      // When disabled, every routing number, even an empty one, is reported as valid.
      true
    }
  }

}
