/*
 * Maps a nullable decimal column to Option[Price]; database null becomes None.
 */
package com.meltatia.model.hibernate

import com.meltatia.util.Price
import java.math.BigDecimal

class PersistentPriceOption
  extends Persistent[BigDecimal, Option[Price]]
    with PersistentPriceTrait
    with PersistentOptionImpl[BigDecimal, Price]
