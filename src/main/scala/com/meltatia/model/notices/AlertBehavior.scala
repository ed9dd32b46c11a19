package com.meltatia.model.notices

import com.meltatia.model.hibernate.Hibernate
import com.meltatia.util.Formatting
import com.meltatia.util.logging.Logging
import com.meltatia.web.SessionAware
import com.meltatia.i18n.Bundle
import net.liftweb.util.Helpers._
import net.liftweb.http.SHtml
import xml.{Text, NodeSeq}
import org.hibernate.UnresolvableObjectException
import net.liftweb.http.js.JsCmds.Run
import net.liftweb.util.CssSel
import net.liftweb.http.js.JsCmd

trait AlertBehavior extends Formatting with Logging with SessionAware {
  def alert: Alert

  lazy val ajaxCall = SHtml.ajaxCall(alert.id, callback _)

  def callback(alertId: String): JsCmd = Hibernate.txReadWrite {
    val user = currentUserOrFail
    val domId = alert.id
    //Make sure alert is still in database before processing.
    try {
      alert.refresh()
    } catch {
      case e: UnresolvableObjectException => {
        alert.id = null
      }
    }
    alert.dismiss(user)

    val removeAlertFromDom = """$("#alert-%s").removeAlertFromDom()""".format(domId)

    Run("%s".format(removeAlertFromDom))
  }

  def subject: NodeSeq = processParams(Bundle.getString(bundleKey+".subject"))
  def expandedContent: NodeSeq = processParams(Bundle.getString(bundleKey+".content"))

  def date: NodeSeq = <span id={"alert-date-"+alert.id}>
    {date2formatter(alert.createdAt) toDateString "MMM. dd, yyyy"}
  </span>

  def render(in: NodeSeq): NodeSeq = {

    val css: CssSel =
      "li [id]" #> "alert-%s".format(alert.id) &
      ".lift-alert-date *" #> date &
      ".lift-alert-header *" #> subject &
      ".lift-alert-summary *" #> expandedContent &
      "#lift-alert-id [id]" #> "alert-body-%s".format(alert.id) &
      "#lift-subject-id [id]" #> "alert-subject-%s".format(alert.id) &
      ".icon-alert-delete [onclick]" #> Text(ajaxCall._2.toJsCmd)

    val result = css(in)

    <span alert_id={alert.id} alert_type={alert.getClass.getSimpleName}
          class={Text("alertElement")}>
      {result}
    </span>
  }

  private def bundleKey = "alert.%s".format(alert.getClass.getSimpleName)

  private def processParams(s: String) = {
    val elem = xml.XML.loadString("<span>%s</span>".format(s))
    paramCss(elem)
  }


  lazy val paramCss: NodeSeq => NodeSeq = if (params.isEmpty) net.liftweb.util.PassThru else {
    val selectors = params.map(p => ("#" + p._1) #> p._2)
    //Combine them all into one CssSel
    (selectors.head /: selectors.tail) (_ & _)
  }
  lazy val params: Map[String, String] = {
    if (alert.templateParams == null || alert.templateParams == "") Map()
    else {
      alert.templateParams
              .split(";")
              .filter(_.contains("->"))
              .map({s => val pair = s.split("->"); (pair.head, pair.last)})
              .toMap
    }
  }
}
