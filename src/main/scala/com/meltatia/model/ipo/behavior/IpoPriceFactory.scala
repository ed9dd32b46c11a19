/*
 * Declares an empty trait that adds no members to the types that mix it in.
 */
package com.meltatia.model.ipo.behavior

trait IpoPriceFactory {

}
