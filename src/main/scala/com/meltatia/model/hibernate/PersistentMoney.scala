/*
 * Maps a decimal column directly to Money, without an Option wrapper.
 */
package com.meltatia.model.hibernate

import com.meltatia.util.Money
import java.math.BigDecimal

class PersistentMoney
  extends Persistent[BigDecimal,Money]
    with PersistentMoneyTrait
    with PersistentImpl[BigDecimal,Money]
