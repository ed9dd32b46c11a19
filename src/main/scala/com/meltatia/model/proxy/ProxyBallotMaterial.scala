/*
 * Maps rows of proxy_ballot_materials to a JPA entity with title and url columns and a link to its
 * owning ProxyBallot; the companion supplies Crud operations.
 */
package com.meltatia.model.proxy

import javax.persistence._
import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate._
import scala.beans.BeanProperty

@Entity @Table(name = "proxy_ballot_materials")
class ProxyBallotMaterial extends LObjectExtended {

    @BeanProperty @Column(name="title")
    var title:String = _

    @BeanProperty @Column(name="url")
    var url:String = _

    /**
     * Loaded lazily, so the ballot is fetched only on first access through Hibernate.
     */
    @ManyToOne(fetch=FetchType.LAZY) @JoinColumn(name="proxy_ballot_id")
    @BeanProperty var proxyBallot:ProxyBallot = _

}

object ProxyBallotMaterial extends Crud[ProxyBallotMaterial]
