/*
 * Renders templates, given by uri or as raw text, through one Scalate engine that loads resources
 * from the classpath. Both public methods build a template source and hand it to renderSource.
 * renderSource declares every property as a String binding and renders the page. When a layout
 * name is given, it then renders that layout with the page output passed in as content.
 */
package com.meltatia.template.scalate

import org.fusesource.scalate._
import util.{Resource, ResourceLoader}
import com.meltatia.config.CoreConfig
import com.meltatia.util.ClasspathResourceLoader
import com.meltatia.template.TemplateEngine

class ScalateTemplateEngine extends TemplateEngine{
  private val engine = {
    val newEngine = new org.fusesource.scalate.TemplateEngine
    newEngine.resourceLoader = new ScalateResourceLoader
    newEngine.allowCaching = false
    newEngine.allowReload = true
    // Escaping is off, so property values are inserted as given, markup included.
    newEngine.escapeMarkup = false
    newEngine
  }

  private def renderSource(source:TemplateSource, properties: Map[String, String], layout: Option[String]):String = {
    // codebase is added last, so it overrides any caller-supplied codebase key.
    val propertiesToUse = properties ++ Map("codebase" -> CoreConfig.siteIpo)
    val bindings = propertiesToUse.keys.map(Binding(_, "(String)")).toList
    val template = engine.load(source, bindings)
    val content = engine.layout("", template, propertiesToUse)
    if (layout.isDefined){
      // content is added last, so it replaces any caller property of that name.
      val layoutProperties:Map[String, String] = propertiesToUse ++ Map("content" -> content)
      val layoutBindings = layoutProperties.keys.map(Binding(_, "(String)")).toList
      engine.layout(layout.get, layoutProperties, layoutBindings)
    } else {
      content
    }
  }
  /**
  *  Given a uri renders the uri as a template
  */
  def renderUri(uri:String, properties: Map[String, String] = Map(), layout: Option[String] = None):String = {
    renderSource(engine.source(uri), properties, layout)
  }

  /**
   * Given a template renders the template
   */
  def renderText(template:String, properties: Map[String, String], layout: Option[String] = None):String = {
    renderSource(TemplateSource.fromText(".ssp",template),properties, layout)
  }

  class ScalateResourceLoader extends ResourceLoader{
    def resource(uri:String):Option[Resource] = {
      ClasspathResourceLoader.load(uri).map{ bytes:Array[Byte] =>
        ClasspathResource(uri, bytes)
      }
    }
  }

}
