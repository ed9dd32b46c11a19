/*
 * Maps a decimal column directly to Price, without an Option wrapper.
 */
package com.meltatia.model.hibernate

import com.meltatia.util.Price
import java.math.BigDecimal

class PersistentPrice
  extends Persistent[BigDecimal, Price]
    with PersistentPriceTrait
    with PersistentImpl[BigDecimal, Price]
