// Stand-in for the LinkPoint card gateway (First Data), a billing service that is not rebuilt: a TLS
// server on this machine (paymentcards.firstdata.host/port) that asks for the client certificate,
// reads the <order> that LinkPointSSLSocket sends and answers LinkPoint's reply, the sibling r_*
// elements that LiveLinkPointResponse parses. It serves with, and trusts, the certificate in
// paymentcards.firstdata.certfile. As a billing stand-in it declines every order unless the
// caller sets `approving`.
package com.meltatia.stubs

import java.net.SocketException
import java.security.KeyStore
import javax.net.ssl.{KeyManagerFactory, SSLContext, SSLServerSocket, SSLSocket, TrustManagerFactory}
import scala.xml.XML
import org.joda.time.{DateTime, DateTimeZone}
import org.joda.time.format.DateTimeFormat
import com.meltatia.config.{Config, CoreConfig}

object LinkPointStandIn {
  @volatile var approving = false

  private val dates = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss yyyy").withZone(DateTimeZone.forID("America/New_York"))
  private var orders = 0

  def start(port: Int = CoreConfig.firstDataPort): SSLServerSocket = {
    val password = CoreConfig.firstDataPassword.toCharArray
    val keyStore = KeyStore.getInstance("PKCS12")
    val in = Config.getResourceStream("paymentcards.firstdata.certfile")
    try keyStore.load(in, password) finally in.close()
    val keys = KeyManagerFactory.getInstance("SunX509")
    keys.init(keyStore, password)
    val trust = TrustManagerFactory.getInstance("PKIX")
    trust.init(keyStore)
    val context = SSLContext.getInstance("TLS")
    context.init(keys.getKeyManagers, trust.getTrustManagers, null)
    val server = context.getServerSocketFactory.createServerSocket(port).asInstanceOf[SSLServerSocket]
    server.setNeedClientAuth(true)
    val thread = new Thread(new Runnable {
      def run() {
        try while (true) {
          val socket = server.accept().asInstanceOf[SSLSocket]
          try answer(socket) catch { case e: Exception => e.printStackTrace() } finally socket.close()
        } catch { case e: SocketException => } // closed
      }
    }, "linkpoint-stand-in")
    thread.setDaemon(true)
    thread.start()
    server
  }

  /** Reads up to the closing </order> (the client keeps its side open) and writes the reply. */
  private def answer(socket: SSLSocket) {
    val in = socket.getInputStream
    val request = new StringBuilder
    val buffer = new Array[Byte](4096)
    var n = 0
    while (!request.toString.contains("</order>") && { n = in.read(buffer); n >= 0 })
      request.append(new String(buffer, 0, n, "UTF-8"))
    val order = XML.loadString(request.toString)
    orders += 1
    val orderNumber = "STANDIN-%d-%d".format(System.currentTimeMillis, orders)
    val now = dates.print(new DateTime)
    val reply =
      if (approving)
        <r_csp>CSI</r_csp><r_time>{now}</r_time><r_ref>{orders}</r_ref><r_error></r_error>
        <r_ordernum>{orderNumber}</r_ordernum><r_message>APPROVED</r_message>
        <r_code>{"%06d:YYYM:%s:".format(orders, orderNumber)}</r_code><r_tdate>{now}</r_tdate>
        <r_authresponse></r_authresponse><r_approved>APPROVED</r_approved><r_avs>YYYM</r_avs>
      else
        <r_csp></r_csp><r_time>{now}</r_time><r_ref></r_ref>
        <r_error>{"Declined by the stand-in: %s of %s".format((order \\ "ordertype").text, (order \\ "chargetotal").text)}</r_error>
        <r_ordernum>{orderNumber}</r_ordernum><r_message>DECLINED</r_message><r_code></r_code>
        <r_tdate>{now}</r_tdate><r_authresponse></r_authresponse><r_approved>DECLINED</r_approved><r_avs></r_avs>
    val out = socket.getOutputStream
    out.write(reply.mkString.getBytes("UTF-8"))
    out.flush()
  }
}
