package com.meltatia.web

import java.net.URI
import org.eclipse.jetty.server.Server
import org.eclipse.jetty.webapp.WebAppContext
import com.meltatia.config.CoreConfig
import com.meltatia.stubs.SsoStandIn

/**
 * Serves the web example (src/main/webapp: web.xml, Boot, index.html) in an embedded Jetty at
 * site.website, with the sign-on stand-in at site.sso.internal. The README's command runs main;
 * the web tests start it once in their JVM.
 */
object WebExample {
  lazy val started: Server = {
    SsoStandIn.start()
    val site = new URI(CoreConfig.siteWebsite)
    val server = new Server(site.getPort)
    val context = new WebAppContext("src/main/webapp", "/")
    context.setParentLoaderPriority(true)
    server.setHandler(context)
    server.start()
    server
  }

  def main(args: Array[String]) {
    started
    println("web example serving %s/ (sign-on stand-in at %s)".format(CoreConfig.siteWebsite, CoreConfig.siteSsoInternal))
    started.join()
  }
}
