// Stand-in for the First Data E4 card gateway, a billing service that is not rebuilt: an HTTP server
// on this machine at paymentcards.firstdata.e4.url that reads the SendAndCommit SOAP envelope
// (FirstDataE4Client, SoapRequestBuilder) and answers a SOAP TransactionResult with the elements
// FirstDataE4Response reads. As a billing stand-in it declines every transaction unless the caller
// sets `approving`.
package com.meltatia.stubs

import java.net.{InetSocketAddress, URL}
import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}
import org.apache.commons.io.IOUtils
import scala.xml.XML
import com.meltatia.config.CoreConfig

object FirstDataE4StandIn {
  @volatile var approving = false

  def start(): HttpServer = {
    val url = new URL(CoreConfig.firstDataE4Url)
    val server = HttpServer.create(new InetSocketAddress(url.getHost, url.getPort), 0)
    server.createContext(url.getPath, new HttpHandler {
      def handle(exchange: HttpExchange) {
        val body = try answer(IOUtils.toString(exchange.getRequestBody, "UTF-8")).getBytes("UTF-8") catch {
          case e: Exception => exchange.sendResponseHeaders(500, -1); exchange.close(); return
        }
        exchange.getResponseHeaders.set("Content-Type", "text/xml; charset=utf-8")
        exchange.sendResponseHeaders(200, body.length)
        exchange.getResponseBody.write(body)
        exchange.close()
      }
    })
    server.start()
    server
  }

  private def answer(request: String): String = {
    val source = XML.loadString(request) \\ "SendAndCommitSource"
    def field(name: String) = (source \ name).text
    val card = field("Card_Number")
    val (bankCode, bankMessage) = if (approving) ("100", "Approved") else ("500", "Declined")
    val record = "TRANSACTION RECORD (stand-in)\nREF: %s\nAMOUNT: %s\nCARD: %s\n%s".format(
      field("Reference_No"), field("DollarAmount"), card.takeRight(4), bankMessage.toUpperCase)
    <soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance">
      <soap:Body>
        <types:SendAndCommitResponse xmlns:types="http://secure2.e-xact.com/vplug-in/transaction/rpc-enc/encodedTypes">
          <SendAndCommitResult xsi:type="types:TransactionResult">
            <ExactID>{field("ExactID")}</ExactID>
            <Transaction_Type>{field("Transaction_Type")}</Transaction_Type>
            <DollarAmount>{field("DollarAmount")}</DollarAmount>
            <Card_Number>{"#" * (card.length - 4 max 0) + card.takeRight(4)}</Card_Number>
            <Expiry_Date>{field("Expiry_Date")}</Expiry_Date>
            <CardHoldersName>{field("CardHoldersName")}</CardHoldersName>
            <Reference_No>{field("Reference_No")}</Reference_No>
            <ZipCode>{field("ZipCode")}</ZipCode>
            <Transaction_Error>false</Transaction_Error>
            <Transaction_Approved>{approving.toString}</Transaction_Approved>
            <EXact_Resp_Code>00</EXact_Resp_Code>
            <EXact_Message>Transaction Normal</EXact_Message>
            <Bank_Resp_Code>{bankCode}</Bank_Resp_Code>
            <Bank_Message>{bankMessage}</Bank_Message>
            <CTR>{record}</CTR>
          </SendAndCommitResult>
        </types:SendAndCommitResponse>
      </soap:Body>
    </soap:Envelope>.toString
  }

  /** Serves until stopped, e.g. for JavaWebServiceClient. */
  def main(args: Array[String]) {
    start()
    println("First Data E4 stand-in listening at " + CoreConfig.firstDataE4Url)
    Thread.currentThread.join()
  }
}
