/*
 * TransPodAccount entity subtype with its own discriminator value, plus a Crud companion.
 */
package com.meltatia.model.account

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue("DealerAccount")
class DealerAccount extends TransPodAccount 
object DealerAccount extends Crud[DealerAccount]
