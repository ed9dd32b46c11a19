package com.meltatia.config

case class HostAndPort(host: String, port: Int = 0, protocol: String = null)

object HostAndPort {
  private[this] val HostAndPortPattern = """^(([^:]+)://)?([^:]+)?(:(\d+))?$""".r

  def apply(hostAndPortString:String): HostAndPort = hostAndPortString match {
    // No port gives 0; a missing scheme or host leaves that field null, so ":8080" has a null
    // host.
    case HostAndPortPattern(_, protocol, host, _, port) => HostAndPort(host = host, port = Option(port).getOrElse("0").toInt, protocol = protocol)
    case _ => throw new RuntimeException("Could not parse HostAndPort value, '%s'".format(hostAndPortString))
  }
}
