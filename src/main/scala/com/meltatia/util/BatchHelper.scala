/*
 * Repeatedly runs a by-name batch and sums the returned counts until a batch handles fewer than
 * maxBatchSize items; the second variant runs each batch in its own read-write transaction.
 */
package com.meltatia.util

import com.meltatia.model.hibernate.Hibernate

trait BatchHelper {
  def loopUntilDone(maxBatchSize : Int, processBatch:  =>Int) : Int = {
    var numHandled = 0
    var total = 0
    do {
      numHandled = processBatch
      total += numHandled
    }
    // Only a full batch starts another run: with size 100, counts 100, 100 and 40 give three runs
    // and 240.
    while (numHandled == maxBatchSize)
    return total
  }
  def loopUntilDoneWithTx(maxBatchSize : Int, processBatch:  =>Int) : Int = {
    var numHandled = 0
    var total = 0
    do {
      Hibernate.txReadWrite {
        numHandled = processBatch
      }
      total += numHandled
    }
    while (numHandled == maxBatchSize)
    return total
  }
}
