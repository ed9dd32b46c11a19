/*
 * Entity subclass of StatementItem stored with discriminator value FeeStatementItem; its companion
 * extends Crud.
 */
package com.meltatia.model.statement

import javax.persistence.{Entity, DiscriminatorValue}

import com.meltatia.model.hibernate.Crud

@Entity
@DiscriminatorValue(value = "FeeStatementItem")
class FeeStatementItem extends StatementItem
object FeeStatementItem extends Crud[FeeStatementItem]
