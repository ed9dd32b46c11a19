/*
 * Checks the audit path from start to finish. The test verifies a password through the user's
 * profile, then waits for two outputs that arrive on other threads: a line on the
 * com.meltatia.audit logger and a Redis bit set for the user on today's metric key. A temporary
 * appender captures the log lines, and the finally block removes it along with the user's offset
 * key.
 */
package com.meltatia.action.interceptor

import java.util.UUID.randomUUID
import org.apache.log4j.{AppenderSkeleton, Logger}
import org.apache.log4j.spi.LoggingEvent
import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.user.NormalUser
import com.meltatia.security.RubyPasswordHelper
import com.meltatia.store.RedisStore
import com.meltatia.util.{Formatting, IdFactory, TimeSource}

/** An @Audit method called through the action proxy sends its event over seda:audit to AuditServices. */
class AuditInterceptorTest extends Formatting {

  /**
   * Collects rendered messages, newest first; the field is volatile because the audit thread
   * appends while the test thread polls.
   */
  class Lines extends AppenderSkeleton {
    @volatile var lines: List[String] = Nil
    def append(e: LoggingEvent) { lines ::= e.getRenderedMessage }
    def close() {}
    def requiresLayout = false
  }

  @Test def auditedCallReachesTheAuditLogAndRedis() {
    val user = new NormalUser
    // The "h6-" prefix plus a generated id makes the log line and Redis keys belong to this run
    // alone.
    user.id = "h6-" + IdFactory.generateId()
    user.salt = randomUUID.toString
    user.encryptedPassword = RubyPasswordHelper.encodePassword("secret", user.salt)
    val audit = new Lines
    Logger.getLogger("com.meltatia.audit").addAppender(audit)
    try {
      NormalUser.object2profile(user).verifyPassword("secret")
      val expected = "[uid=%s] profile:verify_password:verify the user's email address".format(user.id)
      val deadline = System.currentTimeMillis + 30000
      def offset = RedisStore.get("metrics:user_id:" + user.id)
      def mine = audit.lines.filter(_.contains(user.id))
      // Polls every 100 ms for up to 30 seconds until both the Redis offset and the log line
      // exist, since both arrive asynchronously.
      while ((offset.isEmpty || mine.isEmpty) && System.currentTimeMillis < deadline) Thread.sleep(100)
      assertEquals(List(expected), mine)
      val key = "metrics:profile:verify_password:" + TimeSource.newDateTime.toDateStringForSQL
      // The day's bitmap must have the bit at the user's stored offset set, e.g. offset "7" means
      // bit 7 of today's key.
      assertTrue(RedisStore.getbit(key, offset.get.toInt))
    } finally {
      Logger.getLogger("com.meltatia.audit").removeAppender(audit)
      RedisStore.delete("metrics:user_id:" + user.id)
    }
  }
}
