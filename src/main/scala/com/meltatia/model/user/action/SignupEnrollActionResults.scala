/*
 * Holds a signup result: the user id and an optional confirmation.
 */
package com.meltatia.model.user.action

case class SignupEnrollActionResults(userId:String, confirmation:Option[String])
