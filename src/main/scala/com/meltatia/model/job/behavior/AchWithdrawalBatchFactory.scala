/*
 * Specializes the ACH batch factory for withdrawals, which are credits and produce new
 * AchWithdrawalBatch instances.
 */
package com.meltatia.model.job.behavior

import com.meltatia.model.job.AchWithdrawalBatch
import com.meltatia.model.enums.DebitOrCredit

trait AchWithdrawalBatchFactory extends SimpleAchBatchFactory[AchWithdrawalBatch] {

  def debitOrCredit = DebitOrCredit.credit
  def batchClassName = "AchWithdrawalBatch"
  def newBatch = new AchWithdrawalBatch

}
