/*
 * A Token subtype with no fields of its own, told apart in storage by the discriminator value
 * "PasswordResetRequest".
 */
package com.meltatia.model.user

import javax.persistence.{DiscriminatorValue, Entity}
import com.meltatia.model.hibernate.Crud


object PasswordResetRequest extends Crud[PasswordResetRequest]

@Entity
@DiscriminatorValue(value = "PasswordResetRequest")
class PasswordResetRequest extends Token
