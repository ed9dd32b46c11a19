/*
 * Empty case class passed to findAllTradeConfirmations; it carries no fields.
 */
package com.meltatia.model.user.accessor

case class TradeConfirmationFilter()
