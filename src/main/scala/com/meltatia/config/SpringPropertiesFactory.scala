/*
 * Copies each key from Config.keys(true), with its string value, into one Properties object.
 */
package com.meltatia.config

import java.util.Properties

class SpringPropertiesFactory {

  def getProperties : Properties = {
    val props = new Properties();
    val keys = Config.keys(true)
    keys.foreach(k => props.setProperty(k, Config.getString(k)))
    props
  }

}
