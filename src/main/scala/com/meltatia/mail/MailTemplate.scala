/*
 * Describes an email template read from a JSON classpath resource and turns it into a MailRequest.
 * find loads email/templates/<name>.json, and toMailRequest checks the required properties, then
 * renders the subject text and the matching .ssp body, optionally inside a layout, through
 * TemplateEngine.
 */
package com.meltatia.mail

import com.meltatia.template.TemplateEngine
import com.meltatia.util.{ClasspathResourceLoader, Jsonable}
import scala.util.matching.Regex

case class MailTemplate(
      templateName:String,
      subject:String,
      required:List[String],
      description:Option[String]=None
      ) extends Jsonable {

  /**
   * Throws one exception naming every missing key. For example, required List(a, b) with only a
   * present reports "b". An empty required list always passes.
   */
  def ensureRequiredFieldsPresent(properties:Map[String, String]) {
    val missingFields = required.filter((field) => !properties.contains(field))
    if (!missingFields.isEmpty) {
      throw new RuntimeException("unable to render template.  the following fields are missing: %s".format(missingFields.mkString(", ")))
    }
  }

  def toMailRequest(name:String, email:String, properties:Map[String, String], layout:Option[String]=None):MailRequest = {
    // validate that the required fields are present
    ensureRequiredFieldsPresent(properties)

    val uri = MailTemplate.toUri(templateName)
    val layoutUri =  layout.map(MailTemplate.toUri(_, "ssp"))

    // process subject
    val subject = TemplateEngine.renderText(this.subject, properties)

    val body = TemplateEngine.renderUri(uri, properties, layoutUri)
    MailRequest(name, email, subject, body)
  }

  def processSubject(subject:String, properties:Map[String, String]) = {
    "\\$\\{[A-Za-z0-9 ]*\\}".r.replaceAllIn(subject, (regexMatch: Regex.Match) => {
      val group = regexMatch.group(0)
      // Strips the leading "${" and trailing "}", so "${first name}" looks up the key "first
      // name".
      val param = group.substring(2, group.length - 1)
      properties(param) // fail if the property is missing
    })
  }
}

object MailTemplate {
  /**
   * For example, toUri("welcome") gives "email/templates/welcome.ssp", and toUri("welcome",
   * "json") gives the descriptor path that find reads.
   */
  protected[mail] def toUri(resourceName:String, extension:String="ssp"):String = "email/templates/%s.%s".format(resourceName, extension)

  def find(templateName:String):Option[MailTemplate] = {
    val uri = toUri(templateName, "json")
    ClasspathResourceLoader.load(uri) match {
      case None => None
      // The bytes are the resource's own, which are UTF-8.
      case Some(bytes) => Jsonable.unmarshall[MailTemplate](new String(bytes, "UTF-8"))
    }
  }
}
