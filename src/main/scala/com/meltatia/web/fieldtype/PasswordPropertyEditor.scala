/*
 * Binds a bean property to a Lift password input and stores whatever the user submits through
 * setValue.
 */
package com.meltatia.web.fieldtype

import org.springframework.beans.BeanWrapper

import net.liftweb.http.SHtml
import net.liftweb.util.Helpers.strToCssBindPromoter

case class PasswordPropertyEditor(fieldName: String, masked: Boolean, unmaskedChars: Int, wrapper: BeanWrapper) 
		extends PropertyEditor {
  
  def bind(namespace: Option[String] = None) = {
    val value = getValue
    // A null property is shown as an empty field, so SHtml.password is never given null as its
    // starting value.
    selectorFor(namespace) #> SHtml.password(if(value == null) "" else value, { newValue => setValue(newValue) })
  }
}
