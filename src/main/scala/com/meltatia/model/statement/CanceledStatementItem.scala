/*
 * Entity subclass of StatementItem whose rows carry discriminator value CanceledStatementItem;
 * companion extends Crud.
 */
package com.meltatia.model.statement

import javax.persistence.{Entity, DiscriminatorValue}

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value = "CanceledStatementItem")
class CanceledStatementItem extends StatementItem
object CanceledStatementItem extends Crud[CanceledStatementItem]
