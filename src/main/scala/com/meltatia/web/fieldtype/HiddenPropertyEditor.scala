/*
 * Renders a bean property as a hidden form input and writes the submitted text back through
 * setValue.
 */
package com.meltatia.web.fieldtype

import org.springframework.beans.BeanWrapper

import net.liftweb.http.SHtml
import net.liftweb.util.Helpers.strToCssBindPromoter

case class HiddenPropertyEditor(fieldName: String, masked: Boolean, unmaskedChars: Int, wrapper: BeanWrapper) 
		extends PropertyEditor {
  
  def bind(namespace: Option[String] = None) = {
    // The callback runs when the form is submitted, and getValue supplies the value the field
    // starts with.
    selectorFor(namespace) #> SHtml.hidden({ newValue: String => setValue(newValue) }, getValue)
  }
}
