/*
 * Defines the JMX management interface that Configuration implements, following the standard MBean
 * naming convention.
 */
package com.meltatia.jmx

trait ConfigurationMBean  {
  def getSummary: String
  def getPropertiesThatNeedOverriding: Array[String]
}
