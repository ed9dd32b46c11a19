/*
 * Edits one bean property as a multi-line Lift textarea that is never masked.
 */
package com.meltatia.web
package fieldtype

import net.liftweb.util.Helpers._
import net.liftweb.util.CssSel
import net.liftweb.http.SHtml

import org.springframework.beans.BeanWrapper

case class TextAreaPropertyEditor(fieldName: String, wrapper: BeanWrapper) extends PropertyEditor {
   def masked = false
   def unmaskedChars = 0
   def bind(namespace: Option[String] = None): CssSel = {
     // Lift puts getValue in the textarea when it renders and passes the submitted text to
     // setValue.
     selectorFor(namespace) #> SHtml.textarea(getValue, setValue(_))
   } 
}
