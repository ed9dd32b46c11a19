/*
 * Exposes configuration state over JMX as read-only attributes, both read from the shared Config
 * object.
 */
package com.meltatia.jmx

import com.meltatia.config.{DelegatedConfig, Config}


class Configuration extends ConfigurationMBean {
  /**
   * Throws ClassCastException unless Config is a DelegatedConfig.
   */
  def getPropertiesThatNeedOverriding = Config.asInstanceOf[DelegatedConfig].notOverridenKeys.toArray[String]
  def getSummary = Config.summary
}
