package com.meltatia.model.unsorted.behavior

import org.joda.time.DateTime
import com.meltatia.util.DateCalculating
import com.meltatia.config.CoreConfig

/**
 * <p>
 * Responsible for computing ACH deposit effective times based on policy configuration and inputs.
 * </p>
 */
case class AchEffectiveDateCalculation( achTransmissionTime: DateTime ) extends DateCalculating {

    def nextAchDepositBatchEffectiveTime = {
      val delay = CoreConfig.policyAchAvailabilityDelayDays
      // The delay is counted in bank days, not calendar days.
      val delayed = achTransmissionTime plusBankDays( delay )
      // The time of day is then replaced by the configured availability time.
      delayed withFields CoreConfig.policyAchAvailabilityTime
    }
  
  }
