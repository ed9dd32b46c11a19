/*
 * Persists write-on trans-pod accounts as a TransPodAccount subtype tagged
 * "WriteOnTransPodAccount".
 */
package com.meltatia.model.account

import javax.persistence._

@Entity
@DiscriminatorValue("WriteOnTransPodAccount")
class WriteOnTransPodAccount extends TransPodAccount
