/*
 * Adds no fields to ProxyQuestion; its rows live in proxy_questions with type
 * "SayWhenOnPayQuestion".
 */
package com.meltatia.model.proxy

import javax.persistence._
import com.meltatia.model.hibernate._

@Entity
@DiscriminatorValue(value="SayWhenOnPayQuestion")
class SayWhenOnPayQuestion extends ProxyQuestion

object SayWhenOnPayQuestion extends Crud[SayWhenOnPayQuestion]
