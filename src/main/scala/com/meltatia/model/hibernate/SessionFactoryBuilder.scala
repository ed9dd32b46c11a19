package com.meltatia.model.hibernate

import scala.collection.JavaConversions._

import com.meltatia.model.LObject
import com.meltatia.util.logging.Logging

import org.hibernate.cfg.Configuration
import org.hibernate.SessionFactory

/**
 * Convenience for building a Hibernate SessionFactory from a Map of properties
 * and Classes containing annotations.
 */
object SessionFactoryBuilder extends Logging {

  def build(properties: Map[String, String], annotatedTypes: Seq[Class[_ <: LObject]] = Nil): SessionFactory = {
    
    val configuration = new Configuration
    
    // Properties and annotated classes must all be registered before buildSessionFactory; an empty
    // annotatedTypes yields a factory with no mapped entities.
    properties.foreach(entry => configuration.setProperty(entry._1, entry._2))
    annotatedTypes.foreach(configuration.addAnnotatedClass(_))
    
    configuration.buildSessionFactory
  }

}
