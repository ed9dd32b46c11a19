/*
 * Persists a proxy question with its text and the management's choice, each tied to a ProxyBallot
 * through proxy_ballot_id; the companion supplies Crud operations.
 */
package com.meltatia.model.proxy

import javax.persistence._
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate._
import scala.beans.BeanProperty

/**
 * All question subclasses share the proxy_questions table, and the type column tells them apart,
 * holding "ProxyQuestion" for base rows.
 */
@Entity
@Table(name = "proxy_questions")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type", discriminatorType=DiscriminatorType.STRING)
@DiscriminatorValue(value="ProxyQuestion")
class ProxyQuestion extends LObjectExtended {

    @BeanProperty @Column(name="question")
    var question:String = _

    @BeanProperty @Column(name="management_choice")
    var managementChoice:String = _

    @ManyToOne(fetch=FetchType.LAZY) @JoinColumn(name="proxy_ballot_id")
    @BeanProperty var proxyBallot:ProxyBallot = _

}
object ProxyQuestion extends Crud[ProxyQuestion]
