/*
 * Reads text resources from the classpath or the filesystem as strings, and parses them as Java
 * properties into immutable Scala maps. Each loader turns its name into a URL and hands it, with a
 * "classpath:" or "file:" label used only in log messages, to loadFileFromURL.
 */
package com.meltatia.config

import com.meltatia.util.logging.Logging
import java.util.Properties
import java.io.{ File, ByteArrayInputStream }
import scala.io.Source
import java.net.URL
import scala.collection.JavaConversions

object ResourceLoader extends ResourceLoader

trait ResourceLoader extends Logging {

  def loadFileFromClasspath(filename: String): Option[String] = {
    // A missing resource gives a null URL, so the read fails and the result is None.
    val url = getClass().getClassLoader().getResource(filename)
    loadFileFromURL("classpath:%s".format(filename), url)
  }

  def loadFileFromFilesystem(filename: String): Option[String] = {
    val url = new File(filename).toURI().toURL()
    loadFileFromURL("file:%s".format(filename), url)
  }

  def loadPropertiesFromClasspath(resourceName: String): Option[Map[String, String]] = {
    val url = getClass().getClassLoader().getResource(resourceName)
    loadPropertiesFromString("classpath:%s".format(resourceName), url)
  }

  def loadPropertiesFromFile(filename: String): Option[Map[String, String]] = {
    val url = new File(filename).toURI().toURL()
    loadPropertiesFromString("file:%s".format(filename), url)
  }

  def loadFileFromURL(resourceName: String, url: java.net.URL): Option[String] = {
    var source: Source = null;
    try {
      source = Source.fromURL(url)
      val contents: Option[String] = Option(source.mkString(""))
      info("Reading source file, %s".format(resourceName))
      contents
    } catch {
      // Catching Throwable means any read failure, including a missing resource, gives None and a
      // warning instead of an exception.
      case ex: Throwable => {
        warn("Unable to read resource, %s.".format(resourceName))
        return None
      }
    } finally {
      // The null check covers a failed Source.fromURL, which leaves source unassigned.
      if (source != null) { source.close }
    }
  }

  def loadPropertiesFromString(resourceName: String, url: URL): Option[Map[String, String]] = {
    val contents = loadFileFromURL(resourceName, url)
    contents map { text =>
      val inputStream = new ByteArrayInputStream(text.getBytes())
      val properties = new Properties()
      properties.load(inputStream)
      // Duplicate keys in the text keep the last value, because Properties.load overwrites earlier
      // entries.
      JavaConversions.propertiesAsScalaMap(properties).map { entry => entry._1 -> entry._2 }.toMap
    }
  }
}
