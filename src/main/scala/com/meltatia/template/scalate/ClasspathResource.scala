/*
 * Wraps classpath bytes as a Scalate Resource; each inputStream call opens a new stream over the
 * same array.
 */
package com.meltatia.template.scalate

import org.fusesource.scalate.util.Resource
import java.io.{ByteArrayInputStream, InputStream}

case class ClasspathResource(uri:String, contents:Array[Byte]) extends Resource {
  def inputStream: InputStream = {
    new ByteArrayInputStream(contents)
  }

  /**
   * classpath resources report no modification time
   */
  def lastModified: Long = {
    0
  }

}
