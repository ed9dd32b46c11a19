package com.meltatia.model.ipo

import javax.persistence._
import beans.BeanProperty
import org.hibernate.annotations.Type
import com.meltatia.util.{Price}
import com.meltatia.action.ActionProxyFactory
import com.meltatia.model.organization.Organization
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.LObjectExtended
import com.meltatia.model.offer.AllocatedOffer
import behavior.IpoPriceCalculation

@Entity
@Table(name = "ipo_prices")
class IpoPrice extends LObjectExtended {

	@BeanProperty
	@Column(name = "price")
	@Type(`type` = "com.meltatia.model.hibernate.PersistentPriceOption")
	var price : Option [ Price ] = None

	/**
	 * The field name differs from its column, market_price; queries by property must use
	 * marketClosePrice.
	 */
	@BeanProperty
	@Column(name = "market_price")
	@Type(`type` = "com.meltatia.model.hibernate.PersistentPriceOption")
	var marketClosePrice : Option [ Price ] = None

	@BeanProperty
	@Column(name = "submitted_by")
	var submittedBy : String = _		// Free-form text, may hold a name together with an e-mail address

	@BeanProperty
	@Column(name = "confirmed_by")
	var confirmedBy : String = _		// Same, for last person confirming this

	@BeanProperty
	@Column(name = "confirmed")
	var confirmed : Boolean = _		// Was this confirmed finally

	@BeanProperty
	@Column(name = "version")
	@Type(`type` = "com.meltatia.model.hibernate.PersistentLongOption")
	var version : Option [ Long ] = None			// Revision counter only, no history is kept here.

	@BeanProperty
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="organization_id")
	var organization : Organization = _		// Company that is IPO'ing

	@BeanProperty
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="ipo_pricing_date_id")
	var ipoPricingDate : IpoPricingDate = _	// The date for which the price is quoting

	/**
	 * Null until set
	 */
	@BeanProperty
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name="offer_id")
	var offer : com.meltatia.model.offer.Offer = _
}

/**
 * Enables CRUD operations on the entity
 */
object IpoPrice extends Crud [ IpoPrice ]  with ActionProxyFactory
{
	/**
	 * Lets IpoPriceCalculation members be called directly on an IpoPrice; every conversion builds
	 * a fresh proxy around the target, so nothing computed is kept between calls.
	 */
	implicit def price2calculations ( target : IpoPrice ) = proxy [ IpoPriceCalculation ] ( new IpoPriceCalculation { def ipoPrice = target } )

	/**
	 * Finds a price for the organization of the specified offer.
	 */
	def findForOffer ( offer : AllocatedOffer ) : Option [ IpoPrice ] =
	{
		// Matches on the offer's organization only, so the offer column is never consulted here.
		findByProperty ( "organization" -> offer.organization )
	}
}
