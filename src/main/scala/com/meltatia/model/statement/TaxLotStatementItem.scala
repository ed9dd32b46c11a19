/*
 * Tax-lot statement items share the parent's table, marked by the type value that taxLotChildren
 * selects.
 */
package com.meltatia.model.statement

import javax.persistence._

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value = "TaxLotStatementItem")
class TaxLotStatementItem extends StatementItem

object TaxLotStatementItem extends Crud[TaxLotStatementItem]
