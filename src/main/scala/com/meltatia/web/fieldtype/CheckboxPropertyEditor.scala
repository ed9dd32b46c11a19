package com.meltatia.web.fieldtype

import org.springframework.beans.BeanWrapper

import net.liftweb.http.SHtml
import net.liftweb.util.Helpers.strToCssBindPromoter

case class CheckboxPropertyEditor(fieldName: String, masked: Boolean, unmaskedChars: Int, wrapper: BeanWrapper) 
		extends PropertyEditor {
  
  def bind(namespace: Option[String] = None) = {
    // The box is ticked when the property holds "yes"; submitting the form writes "yes" or "no"
    // back through setValue.
    selectorFor(namespace) #> SHtml.checkbox(getValue == "yes", { checked: Boolean => setValue(if (checked) "yes" else "no") })
  }
}
