/*
 * Turns active investment schedules into buy orders for a date. createScheduledBuys walks each
 * block index and asks findScheduledBuys for that block's schedule ids, grouped by user, through a
 * read-only SQL query. It then loads each user's schedules in a read-write transaction and counts
 * the buy orders produced. The total is logged and returned.
 */
package com.meltatia.model.services

import com.meltatia.model.enums._
import com.meltatia.model.aip.AipSchedule
import com.meltatia.model.querulous.Querulous
import org.joda.time.DateTime
import com.meltatia.model.hibernate.Hibernate
import org.hibernate.criterion.Restrictions
import java.sql.ResultSet
import com.meltatia.model.user.{Block}
import com.meltatia.util.logging.Logging
import com.meltatia.util.{TimeSource, Formatting, DateCalculating}
import scala.collection.JavaConversions._

trait AipServices extends Formatting {
  self: Logging =>

  /**
   * Returns a map from user id to schedule ids, filled row by row; an empty map means nothing is
   * due for this block.
   */
  def findScheduledBuys(scheduleDate: DateTime, blockId: Long) = {
    /**
     * user_id -> List[aip-schedule_id]
     */
    val aipsByUser = new java.util.HashMap[String, java.util.ArrayList[String]]()

    Hibernate.txReadOnly {
      val sql =
        """
    select u.id as 'user_id', aip.id as 'aip_id'
    from users u, aip_schedules aip
    where aip.user_id = u.id
      and u.state = ?
      and u.verified = 1
      and u.block_id = ?
      and aip.state = ?
      and aip.updated_at < ?
      and aip.repeats_on = ?
                        """
      val dayOfMonth = scheduleDate.getDayOfMonth
      // Schedules updated at or after this cutoff are excluded, and repeats_on must equal the day
      // of month, e.g. a date on the 15th matches 15.
      val midnight = (scheduleDate.withFields(DateCalculating.midnight):DateTime).toDateTimeStringForSQL
      Querulous.select(sql, UserState.Normal.toString, blockId, AipScheduleState.ACTIVE.toString, midnight, dayOfMonth){
        (row:ResultSet) => {
          val userId = row.getString("user_id")
          val aipId = row.getString("aip_id")
          // The first row for a user creates the list, and later rows append to it.
          var aipIdList = aipsByUser.get(userId)
          if (aipIdList == null) {
            aipIdList = new java.util.ArrayList[String]()
            aipsByUser.put(userId, aipIdList)
          }
          aipIdList.add(aipId)
        }
      }
    }
    aipsByUser
  }

  /**
   * Creates buy orders for all scheduled investments for a given date
   *
   * This finds zero or more BuyOrders for all the Users that are scheduled to buy on the given scheduleDate
   */
  def createScheduledBuys(scheduleDate: DateTime = TimeSource.newDateTime) = {
    info("creating scheduled aip buys for %s".format(scheduleDate.toDateString("EEE, MMM d")))
    var recordCount = 0
    // Block ids are queried from 0 to Block.count - 1, so with three blocks, ids 0, 1 and 2 are
    // used.
    for (blockId <- 0 until Block.count) {
       val aipsByUser = findScheduledBuys(scheduleDate, blockId)
      val recordsCreated = mapAsScalaMap(aipsByUser) map {
        case(userId, aipIdList) => {
          // Each user gets a separate transaction, so one user's orders commit apart from
          // another's.
          Hibernate.txReadWrite {
            info("creating scheduled buy for user[%s] for aipSchedules - %s" format (userId, aipIdList.mkString(", ")))

            /**
             * Loads all of the AipSchedule instances in the aipIdList into the session.
             */
            val criteria = AipSchedule.criteria().add(Restrictions.in("id", aipIdList))
            val aipSchedules = asScalaBuffer(criteria.list.asInstanceOf[java.util.List[AipSchedule]]).toList
            // An empty result from createBuyOrder becomes null and is filtered out, so the count
            // covers only orders actually created.
            val buyOrders = aipSchedules
              .map(AipSchedule.object2order(_).createBuyOrder.getOrElse(null))
              .filter(_ != null)
            buyOrders.size
          }
        }
      }
      // Mapping a map to Ints yields an Iterable, so equal counts from different users are all
      // summed rather than merged.
      val recordsCreatedForBlock = recordsCreated.sum
      recordCount += recordsCreatedForBlock
    }
    info("%d scheduled aip buys created" format (recordCount))
    recordCount
  }

}
