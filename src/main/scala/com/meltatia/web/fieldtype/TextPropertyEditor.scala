/*
 * Edits one bean property as a single-line Lift text input, with caller-supplied masking settings
 * and string conversion functions.
 */
package com.meltatia.web
package fieldtype

import net.liftweb.util.Helpers._
import net.liftweb.util.CssSel
import net.liftweb.http.SHtml

import org.springframework.beans.BeanWrapper

/**
 * The setter and getter parameters override members inherited from PropertyEditor, so each
 * instance carries its own conversions.
 */
case class TextPropertyEditor(fieldName: String, masked: Boolean, unmaskedChars: Int, 
  							                                     wrapper: BeanWrapper,
                    								   		             override val setter: String => Any,
                    											       override val getter: Any => String) extends PropertyEditor {
  def bind(namespace: Option[String] = None): CssSel = {
     selectorFor(namespace) #> SHtml.text(getValue, setValue(_))
  } 
}
