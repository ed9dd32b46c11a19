package com.meltatia.template

import com.meltatia.template.scalate.ScalateTemplateEngine

/**
 * Abstract so the singleton below can delegate to one concrete renderer.
 */
trait TemplateEngine {

  /**
   * Renders a template from a uri.
   * @param templateUri the uri of the template
   * @param properties values to apply to place holders
   * @param layout an optional layout (or wrapper) template
   * @returns the rendered template as a String
   */
  def renderUri(templateUri: String,
    properties: Map[String, String] = Map(), layout: Option[String] = None): String

  /**
   * Renders a text template
   * @param template the text content of the template
   * @param properties values to apply to place holders
   * @param layout an optional layout (or wrapper) template
   * @returns the rendered template as a String
   */
  def renderText(template: String,
    properties: Map[String, String] = Map(), layout: Option[String] = None): String

}

/**
 * Use the singleton to access the current implementation of the TemplateEngine.
 *
 * YourClass {
 *   import TemplateEngine._
 *   // use rendering methods...
 * }
 */
object TemplateEngine extends TemplateEngine {

  // configure concrete instance
  private val engine: TemplateEngine = new ScalateTemplateEngine

  def renderUri(templateUri: String,
    properties: Map[String, String] = Map(), layout: Option[String] = None): String =
    {
      // Pure delegation: changing the engine val changes the implementation for every caller of
      // the singleton.
      engine.renderUri(templateUri, properties, layout)
    }

  /**
   * No defaults are restated here; Scala carries the trait's defaults over, so callers may still
   * omit properties and layout.
   */
  def renderText(template: String,
    properties: Map[String, String], layout: Option[String]): String =
    engine.renderText(template, properties, layout)

}
