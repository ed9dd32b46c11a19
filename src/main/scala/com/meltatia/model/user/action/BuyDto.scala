package com.meltatia.model.user.action

import com.meltatia.model.offer.Offer
import com.meltatia.model.user.behavior.AipScheduleData
import com.meltatia.model.user.{NormalUser}
import beans.BeanProperty
import com.meltatia.model.aip.{RepeatingEvent}
import com.meltatia.util.{Money, TimeSource, Copyable}
import com.meltatia.model.enums.{AipRepeatType, FundingSource}
import com.meltatia.web.fieldtype.{Select, Hidden}
import com.meltatia.model.fund_flow.{Bank, CreditCard, Cash, FundSource}

trait BuyDto extends Copyable with dtoValidation {
    @BeanProperty
    @Hidden
    var onetime = false

    @BeanProperty
    @Hidden
    var custom_amount = false

    @BeanProperty
    @Hidden
    var amount : String = ""

    @BeanProperty
    @Hidden
    var buyToday = true

    @BeanProperty
    @Select
    var dayOfMonth : Int = 1
    
    @BeanProperty
    @Hidden
    var source = FundingSource.NOT_SET

    @BeanProperty
    @Hidden
    var offerId : String = null
    
    @BeanProperty
    @Hidden
    var prospectusShown : Boolean = false

    /**
     * The primary use case, to purchase shares for a user, has restrictions on which funding sources
     * are allowed in combination.
     * 
     * This method returns the limited single choice funding sources available
     * 
     * @return an sequence of acceptable FundSource to use in a purchase
     */
    
    def fundSources : Seq[FundSource] = source match {
        case FundingSource.LOYAL3 => Seq(new Cash(), new Bank())
        case FundingSource.ACH => Seq(new Bank())
        case FundingSource.CREDIT_CARD => Seq(new CreditCard())
        // The default NOT_SET lands here, so source must be set before buying.
        case _ => throw new RuntimeException("unknown funding source, %s".format(source))
    }
    
    /**
     * use with caution, the permissible combinations is limited in the primary use case.
     */
    def fundSourceMultiple : Seq[FundSource] = source match {
        case FundingSource.LOYAL3 => Seq(new Cash(), new Bank())
        case FundingSource.ACH => Seq(new Bank())
        case FundingSource.CREDIT_CARD => Seq(new CreditCard())
        case _ => throw new RuntimeException("unknown funding source, %s".format(source))
    }
    
    /**
     * The offerId parameter shadows the field of the same name; the field is not read here.
     */
    def toAipScheduleData(offerId:String) : AipScheduleData = {
        val repeats = new RepeatingEvent
        repeats.interval = AipRepeatType.MONTHLY
        repeats.repeatsOn = this.dayOfMonth.toString

        val data =  new AipScheduleData
        data.offerId = offerId
        data.fundingSource = this.source
        data.amount = Money(this.amount)
        data.repeatingEvent = repeats
        data
    }

    /**
     * Make a trade based on the values of this dto
     */
    def buyShares(user : NormalUser, offer : Offer, isSignup : Boolean = false) : Option[String] = {
        // The recurring schedule is created before the day check, so it is stored even when no
        // trade happens today.
        val aipSchedule = 
            if (!onetime){ 
                val data = toAipScheduleData(offer.id)
                Some(user.createAipSchedule(data))
            }else{
                None
            }
        // a recurring purchase only trades now when today is its scheduled day
        if (onetime || this.dayOfMonth == TimeSource.newDateTime.getDayOfMonth) {
            val (buy,confirmationNumber) = 
            if (isSignup) {
                user.buySharesForSignup(offer, Money(this.amount), aipSchedule, fundSources)
            } else {
                if (!this.onetime)
                    // The schedule is always Some here, since it is built whenever onetime is
                    // false.
                    user.buySharesForAip(offer, Money(this.amount), aipSchedule.get, fundSources)
                else
                    user.buySharesWithSourceOrder(offer, Money(this.amount), aipSchedule = aipSchedule, fundSources = fundSources)
            }
            // None from this method means a schedule was saved but nothing was bought now.
            Some(confirmationNumber.value)
        } else {
            None
        }
    }
}
