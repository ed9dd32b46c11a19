/*
 * Sends one request string to the configured gateway host over a TLS socket that presents a client
 * certificate, and returns the whole reply as a string. The socket factory is built once, when the
 * object is first used, from the PKCS12 certificate in CoreConfig. Each sendMessage call then
 * opens, uses and closes its own socket.
 */
package com.meltatia.services.paymentcards

import java.io.IOException
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import java.security.KeyStore

import com.meltatia.config._

import org.apache.commons.io.IOUtils

object LinkPointSSLSocket {

  def sendMessage(message : String) : String = {

    val socket = createSocket
    
    val result = try {
      IOUtils.write(message, socket.getOutputStream())
      // This reads until the server closes the stream, so it returns only at end of stream or when
      // the read timeout set in createSocket expires.
      IOUtils.toString(socket.getInputStream())
    } finally {
      try {
        socket.close()
      } catch {
        case e: IOException => //no worries
      }
    }

    return result
  }

  private def createSocket : SSLSocket = {
    val host = CoreConfig.firstDataHost
    val port = CoreConfig.firstDataPort

    val socket = sslFactory.createSocket(host, port).asInstanceOf[SSLSocket]
    val sslParams = socket.getSSLParameters()
    // Makes the handshake check the server's host name against its certificate.
    sslParams.setEndpointIdentificationAlgorithm("HTTPS")
    socket.setSSLParameters(sslParams)

    socket.setSoTimeout(CoreConfig.firstDataTimeout)
    return socket
  }

  /** Builds an SSL socket factory using the client certificate from CoreConfig. */
  private def createSslFactory : SSLSocketFactory = {

    val certInput = CoreConfig.firstDataCertFileStream;
    if (certInput == null) {
       throw new RuntimeException("LinkPointSSLClient, CoreConfig.firstDataCertFileStream is null, cannot continue. ")
    }
    
    val certPassword = CoreConfig.firstDataPassword.toCharArray();
    val keyStore = KeyStore.getInstance("PKCS12");

    keyStore.load(certInput, certPassword);

    val keyManagerFactory = KeyManagerFactory.getInstance("SUNX509");
    keyManagerFactory.init(keyStore, certPassword);
    certInput.close();

    val sslContext = SSLContext.getInstance("TLS");
    // Null trust managers and random source keep the platform defaults.
    sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
    return sslContext.getSocketFactory();
  }

  val sslFactory = createSslFactory;
}
