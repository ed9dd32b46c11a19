/*
 * Creates and saves a social message for an organization, with fixed Twitter and Facebook texts
 * that hold $$…$$ placeholders.
 */
package com.meltatia.model.organization.behavior

import com.meltatia.model.organization.Organization
import com.meltatia.model.social_media.SocialMessage

/**
 * Tweets and Facebook things
 *
 */
trait OrganizationSocialMediaManagement {

  def organization: Organization

  /**
   * Each call saves a new message, and nothing checks for an existing one, so two calls leave two
   * messages.
   */
  def createSocialMessage(): SocialMessage = {

    val socialMessage: SocialMessage = new SocialMessage

    socialMessage.organization = organization
    // FIXME: get rid of hardcodings below
    socialMessage.twitterMessage = "I just bought $$amount$$ worth of $$organization$$ on EXAMPLEINVEST and paid no fees. $$link$$ #exampleinvest #csop"
    socialMessage.facebookLinkName = "EXAMPLEINVEST Customer Stock Ownership Plan: $$organization$$"
    socialMessage.facebookLinkMessage = "just bought $$amount$$ worth of $$organization$$ shares on EXAMPLEINVEST"
    // The $$amount$$ and $$organization$$ tokens are stored as literal text, and nothing here
    // replaces them.
    socialMessage.facebookLinkDescription =
      "I just bought shares of $$organization$$ through a EXAMPLEINVEST CSOP and paid $0 in fees. Wanna find out how?"
    socialMessage.save()
    socialMessage
  }
}
