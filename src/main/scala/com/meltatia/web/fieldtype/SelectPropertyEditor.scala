/*
 * Binds one bean property to a Lift select element, preselecting its current value and writing the
 * submitted choice back through setValue.
 */
package com.meltatia.web.fieldtype

case class SelectPropertyEditor(fieldName:String,masked:Boolean,unmaskedChars:Int,wrapper:org.springframework.beans.BeanWrapper) extends PropertyEditor {
  import net.liftweb.util.Helpers._
  import net.liftweb.http.SHtml._
  import net.liftweb.common._

  /**
   * Always throws, so callers must use bindSelect instead.
   */
  def bind(namespace:Option[String] = None):net.liftweb.util.CssSel = {
    throw new RuntimeException("Select property should be bound with bindSelect()")
  }

  def bindSelect(namespace:Option[String] = None,options:Option[Seq[(String,String)]]) = {
    // Options must be Some, because get is called on them.
    selectorFor(namespace) #> select(options.get.map( opt => (opt._1.toString, opt._2.toString) ), Full(getValue), setValue _)
  }

}
