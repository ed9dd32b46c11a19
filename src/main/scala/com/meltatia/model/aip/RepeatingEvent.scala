package com.meltatia.model.aip

import com.meltatia.model.enums.AipRepeatType
import javax.persistence._
import javax.validation.constraints.NotNull
import scala.beans.BeanProperty
import com.meltatia.util.Formatting

@Embeddable
class RepeatingEvent extends Formatting {

  @NotNull
  @BeanProperty
  @Enumerated(EnumType.STRING)
  @Column(name = "repeats")
  var interval: AipRepeatType = AipRepeatType.NOT_SET

  // If interval is MONTHLY then this field stores the day of the month in the form of "1", "2" ... "31"
  @BeanProperty
  @Column(name = "repeats_on")
  var repeatsOn: String = _

  // Validating state
  def isValid: Boolean = this.interval match {
    case AipRepeatType.MONTHLY =>
      // A non-numeric repeatsOn such as "1st" makes isValid return false instead of throwing.
      val day = this.repeatsOn.toIntOption.getOrElse(return false)
      day >= 1 && day <= 31
    // Only MONTHLY can be valid; NOT_SET and all other intervals fail.
    case _ => false
  }

  // Typesafe equals
  def equals(that: RepeatingEvent): Boolean = that match {
    case null => false
    case _ => this.interval == that.interval && this.repeatsOn == that.repeatsOn
  }
}
