package com.meltatia.model.component

import com.meltatia.web.fieldtype.Text
import scala.beans.BeanProperty
import javax.persistence.{Column, Embeddable}
import com.meltatia.model.hibernate.EncryptedField
import org.hibernate.annotations.Type
import xml.NodeSeq

@Embeddable
class EncryptedAddress {
  @Text
  @Column(name = "address1")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  @BeanProperty var address1: EncryptedField = null

  @Text
  @Column(name = "address2")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  @BeanProperty var address2: EncryptedField = null

  @Text
  @Column(name = "city")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  @BeanProperty var city: EncryptedField = null

  @Text
  @Column(name = "state")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  @BeanProperty var state: EncryptedField = null

  @Text
  @Column(name = "zip")
  @Type(`type` = "com.meltatia.model.hibernate.EncryptedFieldUserType")
  @BeanProperty var zip: EncryptedField = null

  override def hashCode():Int = {
    List(address1, address2, city, state, zip).foldLeft(1){
      (a,b) => a * (41 + (if(b==null) 0 else b.hashCode()))
    }
  }

  override def equals(other:Any):Boolean = other match {
    case that : EncryptedAddress =>
      address1 == that.address1 &&
        address2 == that.address2 &&
        city == that.city &&
        state == that.state &&
        zip == that.zip
    case _ => false
  }

  def toHtml:NodeSeq = {
    val line1:String = address1.value
    val line2:Option[String] = Option(address2).map(_.value).filter(s => s != null && s.trim != "")
    val line3:String = "%s %s, %s".format(city.value, state.value, zip.value)
    <div class="address">
      <div class="line">{line1}</div>
      {if(line2.isDefined){<div class="line">{line2.get}</div>}}
      <div class="line">{line3}</div>
    </div>
  }
}
