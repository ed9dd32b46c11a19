/*
 * Tests settings lookup on hand-built DefaultConfig levels and on the shipped core.properties as
 * CoreConfig reads it.
 */
package com.meltatia.config

import org.junit.Test
import org.junit.Assert._

class ConfigTest {

  @Test def resolvesAppKeyThenDefaultKeyThenParent() {
    val parent = new DefaultConfig("parent", Map("parent.only_parent" -> "p", "parent.shared" -> "from parent"))
    // An app level with "core." and "default." keys, over a parent level: the app key wins, then
    // the default key, then the parent.
    val config = new DefaultConfig("core", Map(
      "core.shared" -> "from app", "default.shared" -> "from default", "default.only_default" -> "d"), "test", Some(parent))
    assertEquals("from app", config.getString("shared"))
    assertEquals("d", config.getString("only_default"))
    assertEquals("p", config.getString("only_parent"))
    // The source reported is the one given to the level that answered, "test" here.
    assertEquals("test", config.getSource("shared"))
    // Keys come back without their prefixes, without duplicates and in sorted order.
    assertEquals(List("only_default", "only_parent", "shared"), config.keys())
    // Only only_parent is missing from the app level's core and default keys.
    assertEquals(List("only_parent"), config.notOverridenKeys)
    try {
      config.getString("missing")
      fail("a key no level holds must throw")
    } catch {
      case e: RuntimeException => assertTrue(e.getMessage.contains("missing"))
    }
  }

  @Test def answersEveryKeyCoreConfigReadsFromTheShippedSettings() {
    // CoreConfig's vals are eager: its first use reads every key it names.
    assertEquals(("localhost", "3306", "meltatia"), (CoreConfig.hibernateHost, CoreConfig.hibernatePort, CoreConfig.hibernateDb))
    assertEquals(BigDecimal("0.2"), CoreConfig.policyIpoRangeAllowancePercent)
    assertTrue(CoreConfig.weakPasswords.nonEmpty)
    assertTrue(CoreConfig.keyFile.nonEmpty)
    assertEquals(HostAndPort("localhost", 2552, "akka"), CoreConfig.queueReceiverAddress)
    // Expects jedis.host to be read from the file and not overridden through Redis.
    assertEquals("classpath:core.properties", Config.getSource("jedis.host"))
  }
}
