/*
 * Builds and saves new users of type A from registration data. It salts and encodes the password,
 * and it gives each user random placeholder names. It links each user to the newest terms of
 * service and assigns a random block.
 */
package com.meltatia.model.user.behavior

import com.meltatia.model.user.action.RegistrationDto
import com.meltatia.util.{IdFactory, TimeSource}
import java.util.UUID
import scala.util.Random
import com.meltatia.model.user.{Block, User}
import com.meltatia.model.offer.Offer
import com.meltatia.security.RubyPasswordHelper
import com.meltatia.model.enums.UserState
import com.meltatia.model.querulous.Querulous
import java.sql.ResultSet

trait UserFactory[A <: User] {

  // This runs each time a class mixing in this trait is constructed, and it reseeds the shared
  // scala.util.Random.
  Random.setSeed(TimeSource.currentTimeMillis)

  def createUser(info: RegistrationDto)(implicit mf: Manifest[A]): A = {
    createUserWithOffer(null, info)
  }

  def termsOfServiceId: String = {
    // This takes the newest terms of service by created_at, and head throws when the table has no
    // rows.
    Querulous.select("select id from terms_of_services order by created_at desc limit 1") {
      row: ResultSet => row.getString(1)
    }.head
  }

  def createUserWithOffer(offer: Offer, info: RegistrationDto)(implicit mf: Manifest[A]): A = {
    // Type A must have a public no-argument constructor, because it is instantiated by reflection.
    val user = mf.erasure.newInstance.asInstanceOf[A]
    // A null offer, as passed by createUser, leaves the organization unset.
    if (offer != null) user.organization = offer.organization
    user.salt = UUID.randomUUID.toString
    user.encryptedPassword = RubyPasswordHelper.encodePassword(info.password, user.salt)
    user.uniqueName = UUID.randomUUID.toString
    user.setUniqueNameIsUnspecified(true)
    user.externalId = IdFactory.generateExternalId
    user.termsOfServiceId = termsOfServiceId
    user.state = UserState.Normal
    user.olapDirtyAt = TimeSource.newDateTime
    // Random.nextInt returns a value from 0 up to Block.count minus 1, so a count of 4 yields a
    // block from 0 to 3.
    user.blockId = Random.nextInt(Block.count)
    user.save
    user
  }
}
