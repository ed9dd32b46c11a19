/*
 * Abstracts anything that can report an account's polymorphic owner.
 */
package com.meltatia.model.account

import com.meltatia.model.hibernate.Polymorph

trait AccountSource
{
  def owner: Polymorph
}
