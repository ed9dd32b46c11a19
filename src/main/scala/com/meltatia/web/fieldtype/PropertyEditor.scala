package com.meltatia.web.fieldtype

trait PropertyEditor extends com.meltatia.util.logging.Logging {
  import net.liftweb.util.Helpers._
  import scala.xml.Elem

  def masked: Boolean
  def unmaskedChars: Int
  def wrapper: org.springframework.beans.BeanWrapper
  def fieldName: String
  def setter: (String => Any) = { s => s }
  def getter: (Any => String) = { a => a.toString }

  def bind(namespace:Option[String] = None):net.liftweb.util.CssSel
  def bindAsText(namespace:Option[String] = None) = {
    val name = getName(namespace)
    selectorFor(namespace) #> span(name, getTextValue) & ("class="+name) #> span(name,getTextValue)
  }

  def getTextValue:String = {
    getValue match {
      case null => null
      case default =>
      {
        val value = getValue.toString
        if (masked) {
          val unmasked = math.min(value.size, unmaskedChars)
          val masked = value.size - unmasked
          ("*"*masked) + (value.substring( value.size - unmasked ))
        } else {
          value
        }
      }
    }

  }

  def setValue(value:String):Unit =  {
    trace { "setting %s = %s".format(fieldName, value) }
    val valueToUse = value match { case null => null; case s:String => setter(s.trim) }
    try {
      wrapper.setPropertyValue(fieldName,valueToUse)
    } catch {
      case e:Throwable => {
        warn { "unable to setValue, %s".format(value) }
        net.liftweb.http.S.error(getName(), "Unable to set %s".format(fieldName))
      }
    }
  }

  def getPropertyValue:AnyRef = {
    wrapper.getPropertyValue(fieldName)
  }

  def getValue:String = {
    trace { "getting %s".format(fieldName) }
    val propertyValue = wrapper.getPropertyValue(fieldName)
    propertyValue match { case null => null; case x => getter(x) }
  }

  def getName(namespace:Option[String] = None):String = {
    namespace match {
      case None => fieldName
      case Some(x) => "%s_%s".format(x,fieldName)
    }
  }
  def selectorFor(namespace:Option[String]) = "id=" + getName(namespace)

  def span(id:String,contents:String):Elem = <span>{contents}</span> % ("id" -> id)
}
