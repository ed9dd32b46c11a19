/*
 * Defines an audit entry stored in the SensitiveActivity hierarchy under its own discriminator,
 * plus a factory that fills one in from an adjustment order and an admin and returns it unsaved.
 */
package com.meltatia.model.audit

import javax.persistence._

import org.joda.time.DateTime

import com.meltatia.model.hibernate.Crud
import com.meltatia.model.hibernate.Polymorph._
import com.meltatia.model.invoice.AdjustmentOrder
import com.meltatia.model.system_user.AdminUser
@Entity
@DiscriminatorValue(value = "LiquidationOverrideActivity")
class LiquidationOverrideActivity extends SensitiveActivity

object LiquidationOverrideActivity extends Crud[LiquidationOverrideActivity] { 
    
	val action:String = "Liquidation Overridden"
			    
	/**
	 * The owner comes from the order, which also becomes the creator, and details keeps only the
	 * date's string form.
	 */
	def apply(adjustmentOrder:AdjustmentOrder, date:DateTime, admin:AdminUser):LiquidationOverrideActivity = {
	     val activity = new LiquidationOverrideActivity
	     activity.action = action
	     activity.owner = adjustmentOrder.owner
	     activity.creator = adjustmentOrder
	     activity.adminUser = admin
	     activity.details = date.toString
	     activity   	    
	}	    	    
}
