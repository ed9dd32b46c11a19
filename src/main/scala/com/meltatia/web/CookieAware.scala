package com.meltatia.web

import net.liftweb.http.S
import net.liftweb.http.provider.HTTPCookie

//Helper for dealing with the cookies but from within a snippet or view component
trait CookieAware {

  def addCookie( name:String, value:String ) {
    addCookie( HTTPCookie( name, value ) )
  }

  def addCookie( cookie:HTTPCookie ) {
    // A cookie with no path is given "/" so that it applies to the whole site.
    if( cookie.path.isEmpty ) {
      S.addCookie( cookie.setPath( "/" ) )
    } else {
      S.addCookie( cookie )
    }
  }

  def cookieValue( name:String ) = S.cookieValue( name ).toOption

  /**
   * Clearing only overwrites the value with "[]".
   */
  def clearCookie( name:String ) { addCookie( name, "[]" ) }

}
