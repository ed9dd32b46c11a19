package com.meltatia.model.user.action

import com.meltatia.util.TimeSource

class CsopReserveDto extends BuyDto {
  // default to today, falling back to the 1st for days not present in every month
  dayOfMonth = {
  	val today = TimeSource.newDateTime.getDayOfMonth
  	// Days 29 to 31 map to 1, so the 30th yields 1.
  	if ( today <= 28 ) today else 1
  }
}
