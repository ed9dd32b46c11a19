/*
 * Immutable cacheable snapshot of a user's id, names, email and referral flag.
 */
package com.meltatia.cache

case class CachedUser(userId:String, firstName:String, lastName:String, email:String, referred:Boolean) extends Cacheable
