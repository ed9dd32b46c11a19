/*
 * Creates one organization through CustomerFixture.organization and checks what the setup stored.
 * SQL counts cover the page set and the accounts, including who owns them and which carry a
 * billing detail. A read-only transaction then loads the organization's bank account to inspect
 * its billing detail.
 */
package com.meltatia.model.ipo

import org.junit.Test
import org.junit.Assert._
import com.meltatia.model.customer.CustomerFixture._
import com.meltatia.model.account._
import com.meltatia.model.hibernate.Hibernate

/** CreateOrganizationAction saves the organization, its four billing details and 21 accounts. */
class OrganizationSetupTest {

  @Test def createOrganizationActionSavesOrganizationAccountsAndBillingDetails() {
    val org = organization()
    assertNotNull(org.id)
    // The organization row must exist with its page set linked.
    assertEquals(1, count("select count(*) from organizations where id = ? and page_set_id is not null", org.id))
    assertEquals(21, count("select count(*) from trans_pod_accounts where organization_id = ?", org.id))
    // accounts owned by the plan's accounting users, the rest by the organization itself
    assertEquals(10, count("select count(*) from trans_pod_accounts where organization_id = ? and owner_type = 'AccountingUser'", org.id))
    assertEquals(4, count("select count(*) from trans_pod_accounts where organization_id = ? and billing_detail_id is not null", org.id))
    Hibernate.txReadOnly {
      // collect keeps only the BankTransPodAccount instances among the organization's accounts,
      // and exactly one is expected.
      val bank = TransPodAccount.findAllByProperty("organization.id" -> org.id).collect { case a: BankTransPodAccount => a }
      assertEquals(1, bank.size)
      val detail = bank.head.billingDetail
      // The status is lowercased before the comparison, so its case does not matter.
      assertEquals("normal", detail.status.toLowerCase)
      assertTrue(detail.isCompany && detail.isComplete)
      // The billing detail must carry a checksum.
      assertNotNull(detail.checksum)
    }
  }
}
