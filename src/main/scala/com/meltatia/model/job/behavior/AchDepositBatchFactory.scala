/*
 * Specializes the ACH batch factory for deposits, which are debits and produce new AchDepositBatch
 * instances.
 */
package com.meltatia.model.job.behavior

import com.meltatia.model.job.AchDepositBatch
import com.meltatia.model.enums.DebitOrCredit

trait AchDepositBatchFactory extends SimpleAchBatchFactory[AchDepositBatch] {

  def debitOrCredit = DebitOrCredit.debit
  def batchClassName = "AchDepositBatch"
  def newBatch = new AchDepositBatch

}

object AchDepositBatchFactory
