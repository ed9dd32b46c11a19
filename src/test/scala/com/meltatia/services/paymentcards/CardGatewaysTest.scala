/*
 * Runs the live card-gateway clients against local servers that the companion object starts once
 * per class. Each test sets a server's approving flag to get first a declined and then an approved
 * response, and checks how the client parses each one. The companion keeps the servers' stop
 * actions for AfterClass. It also builds LinkPointSSLSocket's socket factory while the JVM
 * trust-store properties point at a temporary copy of the configured certificate, then restores
 * the previous values. The approving flags are global, so each test sets them before its calls and
 * AfterClass resets both to false.
 */
package com.meltatia.services.paymentcards

import java.io.File
import java.nio.file.{Files, StandardCopyOption}
import java.util.UUID
import org.junit.{AfterClass, BeforeClass, Test}
import org.junit.Assert._
import com.meltatia.config.Config
import com.meltatia.stubs.{FirstDataE4StandIn, LinkPointStandIn}
import com.meltatia.util.Money

/** The live card-gateway clients against their stand-ins on this machine: declined, and approved when set. */
class CardGatewaysTest {
  import CardGatewaysTest._

  /**
   * A new random reference for each request, so a response can be matched to the request that
   * caused it.
   */
  def reference = "fr-" + UUID.randomUUID

  @Test def firstDataE4ChargeCardIsParsedDeclinedOrApproved() {
    // Sets the flag, charges 12.34, and checks the fields echoed back the same way in both
    // outcomes. The month 01 and year 2031 come back as Expiry_Date 0131.
    def charge(approving: Boolean) = {
      FirstDataE4StandIn.approving = approving
      val id = reference
      val response = FirstDataE4Client.chargeCard(new FirstDataE4Request(id, Money("12.34"), "4111111111111111", "01", "2031", "94105", "Pat Tester"))
      assertEquals(id, response.get("Reference_No"))
      assertEquals("12.34", response.get("DollarAmount"))
      assertEquals("0131", response.get("Expiry_Date"))
      assertFalse(response.hasError)
      assertTrue(response.fullTransactionRecord.contains(id))
      response
    }
    // A declined charge has no error, only a bank message that is not an approval.
    val declined = charge(false)
    assertFalse(declined.isApproved)
    assertEquals("Declined", declined.bankMessage)
    val approved = charge(true)
    assertTrue(approved.isApproved)
    assertEquals("Approved", approved.bankMessage)
    assertEquals("00", approved.responseCode)
  }

  @Test def liveLinkPointClientIsParsedDeclinedOrApproved() {
    val client = new LiveLinkPointAPIClient
    // A def, so each use builds a purchase with a new reference.
    def purchase = new LinkPointPurchaseRequest(reference, Money("25.00"), "4111111111111111", "02", "2031", "94105", "Pat Tester")

    LinkPointStandIn.approving = false
    val declined = client.chargeCard(purchase)
    assertEquals(LinkPointApprovalStatus.Declined, declined.status)
    assertTrue(declined.hasError)
    // The decline's error message names the SALE and its amount, 25.00.
    assertTrue(declined.errorMsg.contains("SALE of 25.00"))
    assertFalse(declined.isChargeCardApproved)

    LinkPointStandIn.approving = true
    // Cast to the live response type to read orderNum and time.
    val approved = client.chargeCard(purchase).asInstanceOf[LiveLinkPointResponse]
    assertEquals(LinkPointApprovalStatus.Approved, approved.status)
    assertFalse(approved.hasError)
    assertTrue(approved.isChargeCardApproved)
    assertFalse(approved.orderNum.isEmpty)
    assertNotNull(approved.time)
    // A 1.00 authorization is checked for the AVS response code the server returns and for
    // approval.
    val authorized = client.authorizeCard(new LinkPointAuthRequest(Money("1.00"),
      PaymentCardAuthRequest("4111111111111111", "02", "2031", "123", "1", "94105")))
    assertEquals("YY", authorized.authResponseCodes.avsReponseCode)
    assertTrue(authorized.isAuthorizeCardApproved)
  }
}

object CardGatewaysTest {
  /**
   * The stop actions of the started servers, run by stopStandIns.
   */
  private var stop: List[() => Unit] = Nil

  @BeforeClass def startStandIns() {
    val e4 = FirstDataE4StandIn.start()
    val linkPoint = LinkPointStandIn.start()
    stop = List(() => e4.stop(0), () => linkPoint.close())
    // LinkPointSSLSocket trusts what the JVM trusts: here the stand-in's certificate, while its
    // socket factory is built.
    val trustStore = File.createTempFile("firstdata", ".p12")
    // REPLACE_EXISTING is needed because createTempFile has already created the empty file, and
    // without it the copy would throw.
    Files.copy(Config.getResourceStream("paymentcards.firstdata.certfile"), trustStore.toPath, StandardCopyOption.REPLACE_EXISTING)
    val properties = Map("javax.net.ssl.trustStore" -> trustStore.getPath,
      "javax.net.ssl.trustStorePassword" -> Config.getString("paymentcards.firstdata.password"),
      "javax.net.ssl.trustStoreType" -> "PKCS12")
    // Remembers each property's previous value, or None when it was unset.
    val previous = properties.keys.map(key => key -> Option(System.getProperty(key)))
    properties.foreach { case (key, value) => System.setProperty(key, value) }
    // The factory is built inside try, so finally restores the properties and deletes the file
    // even if building fails.
    try LinkPointSSLSocket.sslFactory finally {
      // Properties that were unset are cleared again; the others get their old values back.
      previous.foreach { case (key, value) => value.fold(System.clearProperty(key))(System.setProperty(key, _)) }
      trustStore.delete()
    }
  }

  @AfterClass def stopStandIns() {
    // Stops both servers, then resets both approving flags so later classes start from declining.
    stop.foreach(_())
    FirstDataE4StandIn.approving = false
    LinkPointStandIn.approving = false
  }
}
