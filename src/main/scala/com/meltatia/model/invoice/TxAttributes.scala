/*
 * Groups source and destination accounts, a marker, and dollar and share amounts into one
 * immutable value.
 */
package com.meltatia.model.invoice

import com.meltatia.model.account.AccountSource
import com.meltatia.model.enums.TransactionMarker
import com.meltatia.util.Money
import com.meltatia.util.Shares

case class TxAttributes( source :AccountSource,
                         destination :AccountSource,
                         marker :TransactionMarker,
                         dollarAmount :Money,
                         shareAmount :Shares
                       )
{
  // These checks run in the constructor, so a null account fails creation, while the marker and
  // both amounts go unchecked.
  if ( null == source)      throw new IllegalArgumentException("source account may not be null!")
  if ( null == destination) throw new IllegalArgumentException("destination account may not be null!")
}
