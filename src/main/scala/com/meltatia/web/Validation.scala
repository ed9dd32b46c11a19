/*
 * Copies validation failures into Lift's per-request error notices keyed by form field id, then
 * renders a jQuery script that marks each failed input and its label. A DataBinder's checks feed
 * errorToLift and jsrToLift, which build each id as an optional namespace, an underscore, then the
 * field or property path. render reads those ids back from S.errors, so it only sees errors
 * recorded earlier in the same request.
 */
package com.meltatia.web

import _root_.net.liftweb._
import http._
import http.js._
import util.Helpers._
import com.meltatia.util.logging.Logging
import javax.validation.ConstraintViolation
import scala.collection.JavaConverters._

trait Validation {

  def error(field: String, message: String) { S.error(field, message) }
  def hasErrors: Boolean = !S.errors.isEmpty
  def validate(binder: DataBinder) { 

    binder.validateSelectTypeObjects( Validation.errorToLift _ )
    binder.validateObjects( Validation.jsrToLift _  ) 
  }
}

object Validation extends Logging { 
  import _root_.net.liftweb.util._
  import Helpers._

  def idsWithErrorMessages: Set[String] =
    // Only notices tied to a field id are kept, and the set drops duplicate ids so each field is
    // lit once.
    S.errors.filter(_._2.isDefined).map(_._2.openTheBox).toSet

  def lightUpInput(id: String): String =
    ("$('#%s').addClass('field-fail');").format(id)

  def lightUpLabel(id: String): String =
    ("$('label[for=\"%s\"]').addClass('label-fail');").format(id)

  def jsCmdsById =
    idsWithErrorMessages.flatMap { id =>
      Seq(lightUpInput(id), lightUpLabel(id))
    }.mkString("\n")

  def render(in: xml.NodeSeq): xml.NodeSeq =
    // The script runs on document ready, so the elements exist before the classes are added.
    in ++ JsCmds.Script(JE.JsRaw("$(document).ready(function(){%s});".format(jsCmdsById)).cmd)

  def jsrToLift(namespaceOpt: Option[String], err: ConstraintViolation[_]) {
    // For Some("user") and path "email" the id is "user_email"; None gives just "email".
    val namespace = namespaceOpt match {
      case Some(x) => x + "_"
      case None => ""
    }

    val propertyPath = getPropertyPath(err)
    val id = namespace + propertyPath

    info(id)
    S.error(id, err.getMessage)
  }

  def errorToLift(
    namespaceOpt: Option[String], fieldName: String, errMessage: String) {

    val namespace = namespaceOpt match {
      case Some(x) => x + "_"
      case None => ""
    }

    val id = namespace + fieldName
    info(id)

    S.error(id, errMessage)
  }

  // Class-level constraints have an empty path; they may name their field via the "uiField" attribute.
  def getPropertyPath(err: ConstraintViolation[_]): String = {
    val propertyPath = err.getPropertyPath().toString

    if (propertyPath == "") {
      val uiField = err.getConstraintDescriptor().getAttributes().get("uiField")
      // The Java attribute map returns null when "uiField" is absent, which gives an empty id.
      if (uiField == null) {
        ""
      } else {
        uiField.asInstanceOf[String]
      }
    } else {
      propertyPath
    }
  }
}
