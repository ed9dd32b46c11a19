/*
 * Defines an abstract persistent alert base that subclasses map to their own tables, adding a
 * polymorphic action-object reference, an expiry time and template parameters to LObjectExtended
 * with AlertTemplate mixed in. Each subclass must implement dismiss for a user. The companion
 * extends Crud[Alert] and supplies implicit views from any Alert to CachedAlert and to
 * AlertBehavior.
 */
package com.meltatia.model.notices

import javax.persistence.Column
import javax.persistence.MappedSuperclass

import org.hibernate.annotations.Columns
import org.hibernate.annotations.Type

import org.joda.time.DateTime

import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud
import com.meltatia.model.hibernate.Polymorph
import com.meltatia.model.user.User

/*
 * =============================================================================
 * Alert
 * =============================================================================
 */

@MappedSuperclass
abstract class Alert () extends LObjectExtended with AlertTemplate {

    // --------------------------------------------------------------------------
    // Fields
    // --------------------------------------------------------------------------

    @Type(`type` = "com.meltatia.model.hibernate.PolymorphUserType")
    @Columns(columns = Array(
        new Column(name = "action_object_id"), 
        new Column(name = "action_object_type")))
    /**
     * Persisted through PolymorphUserType as a pair of columns, one for the id and one for the
     * type, and null until assigned.
     */
    var actionObject: Polymorph = null

    @Column(name = "expires_at") var expiresAt: DateTime = null
    /**
     * Template parameters are held as one String column, not as separate fields.
     */
    @Column(name = "template_params") var templateParams: String = null

    // --------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------

    def dismiss(user: User)

}

object Alert extends Crud[Alert] {

    // --------------------------------------------------------------------------
    // Implicits
    // --------------------------------------------------------------------------

    implicit def notice2cached(target: Alert) = CachedAlert(target)

    /**
     * Each conversion builds a fresh AlertBehavior with capture set to false, so a capture setting
     * made through one conversion is not seen by the next.
     */
    implicit def alert2behavior(alrt: Alert): AlertBehavior = new AlertBehavior {
        var capture = false; def alert = alrt
    }

}
