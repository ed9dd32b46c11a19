/*
 * Maps a decimal column directly to Shares, without an Option wrapper.
 */
package com.meltatia.model.hibernate

import com.meltatia.util.Shares
import java.math.BigDecimal

class PersistentShares
  extends Persistent[BigDecimal,Shares]
    with PersistentSharesTrait
    with PersistentImpl[BigDecimal, Shares]
