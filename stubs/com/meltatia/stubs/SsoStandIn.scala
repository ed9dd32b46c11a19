// Stand-in for the single sign-on server, which is not rebuilt here: it answers only its
// validate call, GET <site.sso.internal>/validate?ticket=ID, as TicketValidatingFilter makes it.
// A ticket issued by auth.TicketMaster.issueTicket carries the id of a session bound by
// auth.SessionMaster; the first validate answers that session as JSON, later ones answer "{}".
package com.meltatia.stubs

import java.net.{InetSocketAddress, URI, URLDecoder}
import com.sun.net.httpserver.{HttpExchange, HttpHandler, HttpServer}
import com.meltatia.auth.{SessionMaster, TicketMaster}
import com.meltatia.config.CoreConfig

object SsoStandIn {

  def answer(ticketId: String): String =
    TicketMaster.validate(ticketId).flatMap(ticket => SessionMaster.lookup(ticket.payload.value)).map(_.toJson).getOrElse("{}")

  def start(): HttpServer = {
    val uri = new URI(CoreConfig.siteSsoInternal)
    val server = HttpServer.create(new InetSocketAddress(uri.getHost, uri.getPort), 0)
    server.createContext(uri.getPath + "/validate", new HttpHandler {
      def handle(exchange: HttpExchange) {
        val query = Option(exchange.getRequestURI.getRawQuery).getOrElse("")
        val ticket = query.split("&").map(_.split("=", 2)).collectFirst {
          case Array(TicketMaster.paramName, value) => URLDecoder.decode(value, "UTF-8")
        }
        val body = answer(ticket.getOrElse("")).getBytes("UTF-8")
        exchange.getResponseHeaders.set("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(200, body.length)
        exchange.getResponseBody.write(body)
        exchange.close()
      }
    })
    server.start()
    server
  }

  def main(args: Array[String]) {
    val server = start()
    println("sign-on stand-in answering %s/validate".format(CoreConfig.siteSsoInternal))
    sys.addShutdownHook(server.stop(0))
  }
}
