/*
 * Finds the AdminUser whose email address matches the configured automation address; the companion
 * object lets callers use the finder without mixing in the trait.
 */
package com.meltatia.model.system_user.behavior

import com.meltatia.model.system_user.AdminUser
import _root_.com.meltatia.config._

trait AdminUserFinders {
	def findAutomationAdminUser: AdminUser = {
		// findByProperty yields an Option, and when it is empty this throws a RuntimeException
		// rather than returning null.
		AdminUser.findByProperty("emailAddress" -> CoreConfig.adminUserForAutomationEmailAddress 
                            ).getOrElse( throw new RuntimeException(
"""
Could not find AdminUser %s.  If you are seeing this in a local test, you need to run the database setup.
If you are seeing this in a deployed system, you need to create the specified AdminUser with rake tasks
available from the profile_manager application, for example: rake admin_user:create_l3_admin
""".format(CoreConfig.adminUserForAutomationEmailAddress)) )
	}
}

object AdminUserFinders extends AdminUserFinders { }
