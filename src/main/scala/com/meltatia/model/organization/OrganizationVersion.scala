/*
 * Maps one row of the organization_versions table as a mutable Hibernate entity holding an
 * organization's name, ticker, website, plan text, amount limits and market flags. @BeanProperty
 * adds Java-style getters and setters to every field. Each row points to its Organization through
 * a lazy many-to-one join, and the companion object takes its persistence helpers from Crud.
 */
package com.meltatia.model.organization

import scala.beans.BeanProperty
import com.meltatia.model.hibernate.Crud
import javax.persistence._
import org.hibernate.annotations.Type
import com.meltatia.model.LObjectExtended

@Entity
@Table(name = "organization_versions")
class OrganizationVersion extends LObjectExtended {

    @BeanProperty
    @Column(name = "name") var name: String = null

    @BeanProperty
    @Column(name = "ticker") var ticker: String = null

    @BeanProperty
    @Column(name = "website_url") var websiteUrl: String = null;

    // Like the other Option[Long] columns, this one is converted by the custom
    // PersistentLongOption Hibernate type, not a default mapping; new instances start as None.
    @BeanProperty
    @Column(name = "minimum_share_threshold")
    @Type (`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    var minimumShareThreshold: Option[Long] = None;

    // @Lob maps the summary to a large-object column rather than an ordinary string column.
    @BeanProperty
    @Lob
    @Column (name = "plan_summary") var planSummary: String = null;

    @BeanProperty
    @Column(name="max_one_time_amount")
    @Type (`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    var maxOneTimeAmount: Option[Long] = None;

    @BeanProperty
    @Column(name="max_recurring_amount")
    @Type (`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    var maxRecurringAmount: Option[Long] = None;

    @BeanProperty
    @Column(name="version") var version: Long = 0L;

    @BeanProperty
    @Column(name="open_market") var openMarket: Boolean = false;

    @BeanProperty
    @Column(name="purchase_enabled") var purchaseEnabled: Boolean = false;

    @BeanProperty
    @Column(name="min_one_time_amount")
    @Type (`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    var minOneTimeAmount: Option[Long] = None;

    @BeanProperty
    @Column(name="excess_shares_threshold")
    @Type (`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    var excessSharesThreshold: Option[Long] = None;


    @BeanProperty
    @Column(name="min_recurring_amount")
    @Type (`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    var minRecurringAmount: Option[Long] = None;

    @BeanProperty
    @Column(name="plan_name") var planName: String = null

    @BeanProperty
    @Column(name="page_set_id") var pageSetId: String = null

    @BeanProperty
    @Column(name="page_set_type") var pageSetType: String = null

    @BeanProperty
    @Column(name="legal_name") var legalName: String = null

    /**
     * Lazy fetch: Hibernate loads the Organization on first access, which needs an open session.
     */
    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="organization_id")
    var organization: Organization = null

}

/**
 * Companion exposes Crud's operations typed to this entity.
 */
object OrganizationVersion extends Crud[OrganizationVersion]
