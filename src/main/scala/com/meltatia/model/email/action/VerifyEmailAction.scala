/*
 * Verifies an email address from its confirmation token, marks that token used and returns the
 * address. An unknown token is logged and raises a RuntimeException.
 */
package com.meltatia.model.email.action

import com.meltatia.action.Action
import com.meltatia.web.DataBinder
import com.meltatia.model.hibernate.Implicits._
import com.meltatia.model.user.{EmailAddressVerificationToken, EmailAddress}

class VerifyEmailAction(emailConfirmationNumber : String) extends Action[EmailAddress] {
  def dataBinder: DataBinder = {
    new DataBinder
  }

  protected def onExecute: EmailAddress = {
    val confirmationToken =
      EmailAddressVerificationToken.find(emailConfirmationNumber)

    confirmationToken match {
      case Some(token) ⇒ {
        val email = token.tokenable.toInstance[EmailAddress]
        email.verify
        // The token is flagged and saved only after verify returns, so if verify throws, the token
        // stays unmarked.
        token.setUsed(true)
        token.save
        email
      }
      case None ⇒ {
        error("Cannot verify email for token: %s".format(emailConfirmationNumber))
        throw new RuntimeException("Can't verify email.  Token not found.  Token=%s".format(emailConfirmationNumber))
      }
    }

  }

}
