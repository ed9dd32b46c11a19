/*
 * Cacheable account record; the share price and shares owned may be absent.
 */
package com.meltatia.cache

case class AccountCache (

  organizationId: String,
  status: String,
  amountReserved: String,
  sharePrice: Option[String],
  sharesOwned: Option[String]

) extends Cacheable
