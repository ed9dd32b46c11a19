/*
 * Stores prospectuses as their own Document subtype with Crud access.
 */
package com.meltatia.model.document

import javax.persistence.Entity
import com.meltatia.model.hibernate.Crud

@Entity
class Prospectus extends Document

object Prospectus extends Crud[Prospectus]
