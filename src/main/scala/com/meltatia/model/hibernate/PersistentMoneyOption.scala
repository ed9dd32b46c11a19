/*
 * Maps a nullable decimal column to Option[Money]; database null becomes None.
 */
package com.meltatia.model.hibernate

import com.meltatia.util.Money
import java.math.BigDecimal

class PersistentMoneyOption
  extends Persistent[BigDecimal, Option[Money]]
    with PersistentMoneyTrait
    with PersistentOptionImpl[BigDecimal, Money]
