package com.meltatia.model.component

import com.meltatia.web.fieldtype.Text
import scala.beans.BeanProperty
import javax.persistence.{Column, Embeddable}
import xml.NodeSeq

@Embeddable
class Address {
  @Text
  @Column(name = "address1")
  @BeanProperty
  var address1: String = null

  @Text
  @Column(name = "address2")
  @BeanProperty
  var address2: String = null

  @Text
  @Column(name = "city")
  @BeanProperty
  var city: String = null

  @Text
  @Column(name = "state")
  @BeanProperty
  var state: String = null

  @Text
  @Column(name = "zip")
  @BeanProperty
  var zip: String = null

  def toHtml:NodeSeq = {
    val line1:String = address1
    val line2:String = address2
    val line3:String = "%s %s, %s".format(city, state, zip)

    val hasAddress2:Boolean = (address2!=null && address2.trim != "")

    <div class="address">
      <div class="line">{line1}</div>
      {if(hasAddress2){<div class="line">{line2}</div>}} 
      <div class="line">{line3}</div>
    </div>
  }

}
