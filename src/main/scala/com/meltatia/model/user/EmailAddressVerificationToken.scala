/*
 * A Token subtype stored as a JPA entity and told apart from other tokens by the discriminator
 * value "EmailAddressVerificationToken"; its companion object extends Crud.
 */
package com.meltatia.model.user

import javax.persistence.{Entity, DiscriminatorValue}
import com.meltatia.model.hibernate.Crud

object EmailAddressVerificationToken extends Crud[EmailAddressVerificationToken]

@Entity
@DiscriminatorValue(value="EmailAddressVerificationToken")
class EmailAddressVerificationToken extends Token
