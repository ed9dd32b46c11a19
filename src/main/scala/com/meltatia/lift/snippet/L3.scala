package com.meltatia.lift.snippet

import xml.NodeSeq
import com.meltatia.config.CoreConfig
import com.meltatia.util.logging.Logging
import com.meltatia.i18n.Bundle
import com.meltatia.web.ParamAware

object L3 extends Logging with ParamAware {

  lazy val sites = Map(
    
      "admin" -> CoreConfig.siteAdmin,
      "baldur" -> CoreConfig.siteBaldur,
      "csop" -> CoreConfig.siteCsop,
      "extranet" -> CoreConfig.siteExtranet,
      "profile_manager" -> CoreConfig.siteProfileManager,
      "ipo" -> CoreConfig.siteIpo,
      "sso" -> CoreConfig.siteSso,
      "website" -> CoreConfig.siteWebsite
  )
  
  def linkTo(nodeSeq:NodeSeq):NodeSeq = {
    
    val site = attribute("site") match {
      case Some(s) if(sites.keySet.contains(s)) => sites(s)
      case _ => ""
    }  
    
    val uri = attribute("uri").getOrElse("/")
    val key = attribute("message").getOrElse("generic.click_here")
    val message = Bundle.getString(key)
    warn("L3#uri => %s".format(uri))
    val url = "%s%s".format(site,uri)
    
    <a href={url}>
      {message}
    </a>
    
  }
}
