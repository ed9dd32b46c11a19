package com.meltatia.web

import net.liftweb.util.BindHelpers._
import com.meltatia.web.fieldtype.PropertyEditor

class TestableDataBinder(defaultTarget : AnyRef = null) extends DataBinder(defaultTarget : AnyRef) with ParamAware {
  import DataBinder._

  override def bindings = {
    def bindParamsToProperty(propertyEditor : PropertyEditor, namespace : Option[String]) = {
      val name = propertyEditor.getName(namespace)
      val value = param(name).getOrElse(null)

      propertyEditor.setValue(value)

      value != null
    }

    def bindParamsToObject(namespace : Option[String], data : AnyRef) =
      hasModifiedElements(for (propertyEditor <- editors(data)) yield bindParamsToProperty(propertyEditor, namespace))

    def hasModifiedElements(elements : Seq[Boolean]) = elements.foldLeft(false)(_ || _)

    val atLeastOneFieldBound = hasModifiedElements(namespaces.map(e => bindParamsToObject(e._1, e._2)).toSeq)
    
    val hasSubmitFormParam = param("submitForm").getOrElse(null) != null
    
    if ((atLeastOneFieldBound || hasSubmitFormParam) && submit.isDefined) {
      // Form submitted, run the Submit action
      submit.get.f()
    }
    
    "*" #> <nothing/>
  }
}
