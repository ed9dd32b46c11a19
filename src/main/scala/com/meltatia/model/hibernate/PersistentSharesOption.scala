/*
 * Maps a nullable decimal column to Option[Shares]; null reads as None, and None is written as
 * null.
 */
package com.meltatia.model.hibernate

import com.meltatia.util.Shares
import java.math.BigDecimal

class PersistentSharesOption
  extends Persistent[BigDecimal, Option[Shares]]
    with PersistentSharesTrait
    with PersistentOptionImpl[BigDecimal, Shares]
