package com.meltatia.model.hibernate

import org.junit.Test
import org.junit.Assert._

class HibernateTest {
  @Test def initBuildsTheSessionFactoryAndChecksTheKey() {
    Hibernate.init()
    assertNotNull(Hibernate.sessionFactory)
  }
}
