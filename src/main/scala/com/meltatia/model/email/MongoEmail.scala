/*
 * Holds one email record (recipients, subject, HTML and text bodies, send time, owner fields and
 * bounced addresses) that MongoEmailDAO stores as a MongoDB document.
 */
package com.meltatia.model.email

import com.meltatia.util.IdFactory._
import java.util.Date

/**
 * Optional fields default to empty values, and socket_labs_id defaults to generateId, which is
 * evaluated again for each instance built without an explicit id.
 */
case class MongoEmail(user_id : String,
                      to_address : String,
                      from_address : String,
                      subject : String,
                      html_body : String,
                      send_at : Date,
                      text_body : String = "",
                      cc : String = "",
                      owner_type : String = "",
                      owner_id : String = "",
                      bounced_emails : List[String] = List(),
                      socket_labs_id : String = generateId)
