/*
 * Registers a Configuration MBean with the JVM's platform MBean server under one fixed object
 * name.
 */
package com.meltatia.jmx

import java.lang.management.ManagementFactory
import javax.management.{OperationsException, ObjectName}

object MBeanRegistry  {
  
  def registerMBeans() {
    val server = ManagementFactory.getPlatformMBeanServer
    try {
      val configurationBean = new Configuration
      val configurationName = new ObjectName("LOYAL3:name=Configuration")
      // Malformed names, non-compliant beans and duplicate registrations all raise
      // OperationsException subclasses, so each is silently skipped.
      server.registerMBean(configurationBean, configurationName) 
    } catch {
      // e.g. the bean is already registered; ignored
      case ex: OperationsException =>
    }
  }
  
}
