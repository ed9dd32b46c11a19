/*
 * Parses a gateway reply, a run of sibling XML elements, into typed fields when the case class is
 * built. Each val reads one element through text or date, and status maps r_approved onto
 * LinkPointApprovalStatus. Vals initialize top to bottom, so DATE_FORMATTER and code must stay
 * above the vals that read them.
 */
package com.meltatia.services.paymentcards

import LinkPointApprovalStatus._

import com.meltatia.model.paymentcards.PaymentCardAuthCodes
import org.joda.time.format.DateTimeFormat
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import xml.XML

case class LiveLinkPointResponse(xmlResponse: String) extends LinkPointResponse {
  /** Splits r_code into the AVS response code, AVS card type and CVN response code. */
  private def parseAuthResponseCodes : PaymentCardAuthCodes = {
      // For example, "AB12:YYYM:x" gives "YY", "Y" and "M". A non-matching code yields three empty
      // strings.
      val regex = """\w+:(\w\w)(\w)(\w):.*""".r

      code match {
        case regex(f1, f2, f3) => return PaymentCardAuthCodes(f1, f2, f3)
        case _ => return PaymentCardAuthCodes("", "", "")
      }
  }

  val DATE_FORMATTER = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss yyyy")
      .withZone(DateTimeZone.forID("America/New_York"))

  val xml = {
    // Wraps the elements in one root so that loadString can parse them.
    val trimmedXmlString = "<r>" + xmlResponse + "</r>"
    XML.loadString(trimmedXmlString)
  }

  val errorMsg = text("r_error")
  val hasError = !errorMsg.isEmpty()
  val message = text("r_message")
  val ref = text("r_ref")
  val orderNum = text("r_ordernum")
  val avs = text("r_avs")
  val code = text("r_code")
  val authResponseCodes = parseAuthResponseCodes
  val authResponse = text("r_authresponse")
  val time = date("r_time")
  val transactionDate = date("r_tdate")
  val status = text("r_approved") match {
    case "APPROVED" => Approved
    case "DECLINED" => Declined
    case "BLOCKED" => Blocked
    case "DUPLICATE" => Duplicate
    // A missing or unknown value counts as Declined.
    case _ => Declined
  }

  private def text(elem: String): String = {
    // This searches all descendants and joins any matches. A missing element gives "".
    val text = (xml\\elem).text
    return text
  }

  private def date(elem: String): DateTime = {
    val input = text(elem)
    if (input.trim().isEmpty()) {
      return null
    }

    try {
      return DATE_FORMATTER.parseDateTime(input)
    }
    catch {
      case e: IllegalArgumentException =>
      return null
    }
  }
}
