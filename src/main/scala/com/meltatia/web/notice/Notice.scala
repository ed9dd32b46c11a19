/*
 * Immutable notice message with an optional HTML class, which defaults to "flash".
 */
package com.meltatia.web.notice

case class Notice(text: String, htmlClass: Option[String] = Option("flash"))
