/*
 * Persists write-off trans-pod accounts as a TransPodAccount subtype tagged
 * "WriteOffTransPodAccount".
 */
package com.meltatia.model.account

import javax.persistence._

@Entity
@DiscriminatorValue("WriteOffTransPodAccount")
class WriteOffTransPodAccount extends TransPodAccount
