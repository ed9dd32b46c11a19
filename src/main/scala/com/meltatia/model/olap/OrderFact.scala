/*
 * Maps one row of the order_facts table as a JPA/Hibernate entity. Plain String columns hold
 * identifiers and type codes. Optional money, share, price and percent amounts are converted by
 * the custom Hibernate user types named in each @Type. Lazy many-to-one links join the row to
 * user, organization, offer and billing dimensions, to eleven date-dimension rows, to a TradeFact,
 * and to another OrderFact. Every field is a mutable var with generated bean getters and setters,
 * so Hibernate can fill it in after calling the empty constructor.
 */
package com.meltatia.model.olap

import javax.persistence._
import org.hibernate.annotations.Type
import scala.beans.BeanProperty
import com.meltatia.model.LObjectExtended
import com.meltatia.util._
import com.meltatia.model.hibernate.Crud

/**
 * JPA requires a no-argument constructor, which the empty parameter list provides; all state is
 * set afterwards through the vars.
 */
@Entity
@Table(name = "order_facts")
class OrderFact() extends LObjectExtended {

    /**
     * The null.asInstanceOf cast gives the var the declared type String while it starts as null,
     * which is persisted as SQL NULL until a value is set.
     */
    @BeanProperty
    @Column(name = "invoice_id")
    var invoiceId = null.asInstanceOf[ String]
    
    @BeanProperty
    @Column(name = "order_type")
    var orderType = null.asInstanceOf[ String]
    
    @BeanProperty
    @Column(name = "account_type")
    var accountType = null.asInstanceOf[ String]
    
    /**
     * Hibernate cannot map a Scala Option on its own, so the named user type converts between the
     * Option and the column value; None is the unset state.
     */
    @BeanProperty
    @Column(name = "discounted_percent")     
    @Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
    var discountedPercent = None.asInstanceOf[ Option[Long] ]

    @BeanProperty
    @Column(name = "aip_id")
    var aipId = null.asInstanceOf[ String]

    /**
     * The cast on None fixes the var's type as Option[Money]. Without it, Scala would infer
     * None.type, and assigning Some(amount) later would not compile.
     */
    @BeanProperty
    @Column(name = "order_dollar_amount")     
    @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
    var orderDollarAmount = None.asInstanceOf[ Option[Money] ]

    @BeanProperty
    @Column(name = "broker_fee") 
    @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
    var brokerFee = None.asInstanceOf[ Option[Money] ]
       
    @BeanProperty
    @Column(name = "trade_amount")   
    @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
    var tradeAmount = None.asInstanceOf[ Option[Money] ]
    
    @BeanProperty
    @Column(name = "user_payment_amount")     
    @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
    var userPaymentAmount = None.asInstanceOf[ Option[Money] ]

    @BeanProperty
    @Column(name = "discounted_amount")     
    @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
    var discountedAmount = None.asInstanceOf[ Option[Money] ]
    
    @BeanProperty
    @Column(name = "shares_executed")     
    @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
    var sharesExecuted = None.asInstanceOf[ Option[Shares] ]
    
    @BeanProperty
    @Column(name = "shares_sold")     
    @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
    var sharesSold = None.asInstanceOf[ Option[Shares] ]
    
    @BeanProperty
    @Column(name = "sell_fee")     
    @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
    var sellFee = None.asInstanceOf[ Option[Money] ]
    
    /**
     * This amount uses the Price user type, not the Money type used by the dollar columns, so its
     * column is converted differently.
     */
    @BeanProperty
    @Column(name = "share_price")     
    @Type(`type` = "com.meltatia.model.hibernate.PersistentPriceOption")
    var sharePrice= None.asInstanceOf[ Option[Price] ]
          
    @BeanProperty
    @Column(name = "order_share_amount")     
    @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
    var orderShareAmount = None.asInstanceOf[ Option[Shares] ]
  
    @BeanProperty
    @Column(name = "buy_fee")     
    @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
    var buyFee = None.asInstanceOf[ Option[Money] ]
    
    @BeanProperty
    @Column(name = "rejected_user_payment_amount")     
    @Type(`type` = "com.meltatia.model.hibernate.PersistentMoneyOption")
    var rejectedUserPaymentAmount = None.asInstanceOf[ Option[Money] ]

    @BeanProperty
    @Column(name = "replacement_order_id")
    var replacementOrderId = null.asInstanceOf[ String]
    
    /**
     * Shares user type, like the other share counts; the field starts as None.
     */
    @BeanProperty
    @Column(name = "share_delta")     
    @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
    var shareDelta = None.asInstanceOf[ Option[Shares] ]

    /**
     * With LAZY fetching, the related row is loaded only when this field is first read. Reading it
     * after the owning Hibernate session has closed raises a LazyInitializationException.
     */
    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_id")
    var user = null.asInstanceOf[UserDimension]

    @BeanProperty
    @ManyToOne(fetch=FetchType.LAZY)
    @JoinColumn(name="organization_id")
    var organization = null.asInstanceOf[OrganizationDimension]

    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "offer_id")
    var offer = null.asInstanceOf[OfferDimension]

    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "billing_id")
    var billing = null.asInstanceOf[BillingDimension]

    /**
     * Eleven fields, from here through replacementDate, all target DateDimension, each through its
     * own join column. One fact can therefore reference a different date row for each event, or
     * leave it null.
     */
    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "date_id")
    var date = null.asInstanceOf[DateDimension]

    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "funded_date_id")
    var fundedDate = null.asInstanceOf[DateDimension]

    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "trade_date_id")
    var tradeDate = null.asInstanceOf[DateDimension]

    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "settlement_date_id")
    var settlementDate = null.asInstanceOf[DateDimension]

    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "canceled_date_id")
    var canceledDate = null.asInstanceOf[DateDimension]

    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "failed_date_id")
    var failedDate = null.asInstanceOf[DateDimension]

    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "payout_date_id")
    var payoutDate = null.asInstanceOf[DateDimension]

    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "rejected_date_id")
    var rejectedDate = null.asInstanceOf[DateDimension]
    
    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "retry_date_id")
    var retryDate = null.asInstanceOf[DateDimension]
    
    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "replacement_date_id")
    var replacementDate = null.asInstanceOf[DateDimension]
    
    /**
     * A link from this order fact to a row of the TradeFact entity, fetched lazily like the
     * dimensions.
     */
    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "trade_id")
    var trade = null.asInstanceOf[TradeFact]

    /**
     * A self-reference: rejected_order_id points at another row of this same order_facts table.
     */
    @BeanProperty
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "rejected_order_id")
    var rejectedOrder = null.asInstanceOf[OrderFact]

    @BeanProperty
    @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
    @Column(name = "oats_shares_sold_proprietary")
    var oatsSharesSoldProprietary = None.asInstanceOf[ Option[Shares] ]
  
    @BeanProperty
    @Type(`type` = "com.meltatia.model.hibernate.PersistentSharesOption")
    @Column(name = "oats_shares_sold_error")
    var oatsSharesSoldError = None.asInstanceOf[ Option[Shares] ]
}

/**
 * The companion object extends Crud typed to OrderFact, so whatever Crud defines is available on
 * OrderFact itself.
 */
object OrderFact extends Crud[OrderFact]
