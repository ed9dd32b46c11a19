/*
 * Entity subclass of StatementItem whose rows carry discriminator value OrderStatementItem;
 * companion extends Crud.
 */
package com.meltatia.model.statement

import javax.persistence.{DiscriminatorValue, Entity}

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value = "OrderStatementItem")
class OrderStatementItem extends StatementItem
object OrderStatementItem extends Crud[OrderStatementItem]
