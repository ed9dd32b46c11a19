/*
 * Checks Hibernate set-up and persistence: recording and verifying the encryption key digest,
 * encrypted and Money fields, an image-binary link, a cutoff timestamp, an outermost nestable
 * transaction, and uniqueness of generated ids and confirmation numbers. Each test writes in one
 * transaction and reads back in another.
 */
package com.meltatia.model.hibernate

import org.junit.Test
import org.junit.Assert._
import com.meltatia.TestServices
import com.meltatia.model.LObjectTools
import org.joda.time.DateTime
import com.meltatia.model.aip.AipSchedule
import com.meltatia.model.image.{Image, ImageBinary}
import com.meltatia.model.querulous.Querulous
import com.meltatia.model.system.EncryptionKey
import com.meltatia.model.unsorted.{CompletedCorporateAction, ConfigEntry}
import com.meltatia.model.user.Employer
import com.meltatia.security.{AES, SHA}
import com.meltatia.util.{IdFactory, Money}

class HibernateTest {
  // Runs on every construction, and JUnit builds a new instance for each test method.
  TestServices.hibernate

  def digests = Hibernate.txReadOnly(EncryptionKey.findAllByProperty().map(_.digest))

  @Test def initRecordsTheKeyThenVerifiesItAndRefusesAnother() {
    Hibernate.txReadWrite(Querulous.execute("delete from encryption_keys"))
    Hibernate.init()
    // After the table is cleared, init records the SHA-256 of the current AES key; a second init
    // adds no row.
    assertEquals(List(SHA.sha256(AES.getKey)), digests)
    Hibernate.init()
    assertEquals(1, digests.size)
    val otherKey = AES.generateKey().getEncoded
    try {
      // A different key's digest does not match the recorded one, so init throws.
      Hibernate.init(cypherOverride = Some(new AES { def getKey = otherKey; def keyFile = "other" }))
      fail("a key whose digest differs from the recorded one must be refused")
    } catch {
      case e: RuntimeException => assertTrue(e.getMessage.contains("Digest does not match"))
    } finally {
      // Restores the default cipher so later tests do not run with the refused key.
      Hibernate.aesCypher = AES
    }
  }

  @Test def savesAndFindsEncryptedAndMoneyFields() {
    val employer = new Employer
    employer.name = "Employer " + IdFactory.generateId
    val schedule = new AipSchedule
    schedule.amount = Money("12.34")
    Hibernate.txReadWrite { employer.save(); schedule.save() }
    Hibernate.txReadOnly {
      assertEquals(employer.name.value, Employer.find(employer.id).get.name.value)
      // The raw column bytes must not contain the plain name, so the name is stored encrypted.
      val stored = Querulous.selectOne("select employer_name from employers where id = ?", employer.id)(r => new String(r.getBytes(1), "ISO-8859-1")).get
      assertFalse(stored.contains("Employer"))
      assertEquals(Money("12.34"), AipSchedule.find(schedule.id).get.amount)
    }
  }

  @Test def anImageBinaryFindsItsImageAndACutoffTimeReadsBack() {
    val binary = new ImageBinary
    val image = new Image
    image.imageBinary = binary
    val action = new CompletedCorporateAction
    action.dividendExceptionCutoffAt = new DateTime(2026, 12, 8, 14, 20, 0, 0)
    Hibernate.txReadWrite { binary.save(); image.save(); action.save() }
    Hibernate.txReadOnly {
      assertEquals(image.id, ImageBinary.find(binary.id).get.image.id)
      assertEquals(action.dividendExceptionCutoffAt.getMillis, CompletedCorporateAction.find(action.id).get.dividendExceptionCutoffAt.getMillis)
      // The stored cutoff must compare below the following day in plain SQL as well.
      assertEquals(1, Querulous.selectOne("select count(*) from completed_corporate_actions where id = ? and dividendExceptionCutoffAt < '2026-12-09'", action.id)(_.getInt(1)).get)
    }
  }

  @Test def anOutermostTxNestableCommits() {
    val employer = new Employer
    // An outermost txNestable commits on its own, so a separate read-only transaction finds the
    // row.
    Hibernate.txNestable(employer.save())
    assertTrue(Hibernate.txReadOnly(Employer.find(employer.id)).isDefined)
  }

  @Test def externalIdsAndConfirmationNumbersAreUnique() {
    val ids = List.fill(3)(IdFactory.generateExternalId())
    assertEquals(3, ids.distinct.size)
    // Three ids, all distinct, each "localAC" plus 12 digits.
    assertTrue(ids.forall(_.matches("localAC\\d{12}")))
    val employer = new Employer
    val numbers = Hibernate.txReadWrite {
      employer.save()
      List.fill(3)(new LObjectTools { def lObject = employer }.createConfirmationNumber.value)
    }
    assertEquals(3, numbers.distinct.size)
  }
}
