package com.meltatia.store

/** Trait Federated is an abstraction used to identify a namespace.
 *  In a Repository Pattern, the namespace helps us distinguish where
 *  an object is located.
 */
trait Federated {
  /**
   * Implementations supply the namespace that tells apart where stored objects live.
   */
  def namespace:String
}
