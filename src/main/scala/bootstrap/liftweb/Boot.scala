package bootstrap.liftweb

import net.liftweb.http.LiftRules
import com.meltatia.config.{CoreConfig, ExperianConstants}
import com.meltatia.model.hibernate.Hibernate
import com.meltatia.web.filter._

/**
 * The host's part for the web example (src/main/webapp): Lift finds the snippets under
 * com.meltatia.lift, Hibernate starts, and L3FilterChainProxy runs the ServletFilters chain of the
 * site that this run serves (site.whoami): the admin site's for site.admin (system users holding
 * the admin roles), else the customer site's (customers, checked for their status).
 * Each registration wraps the chain built so far, so the last one registered runs first: the
 * security context is bound outermost, a ticket is bound before the login check, and the role or
 * status checks run innermost.
 */
class Boot extends ExperianConstants {
  def boot {
    LiftRules.addToPackages("com.meltatia.lift")
    Hibernate.init()

    if (CoreConfig.siteWhoAmI == CoreConfig.siteAdmin) {
      ServletFilters.registerServletFilter(new AdminUserRoleCheckingFilter(_))
      ServletFilters.registerServletFilter(new LoginRedirectingFilter(_, CoreConfig.siteSso, Some(CoreConfig.siteWebsite), List("AdminUser", "ExtranetUser")))
    } else {
      ServletFilters.registerServletFilter(new ExperianCheckFilter(_, List(experianFailURL, experianWaitingURL)))
      ServletFilters.registerServletFilter(new UserStatusFilter(_))
      ServletFilters.registerServletFilter(new LoginRedirectingFilter(_, CoreConfig.siteSso, Some(CoreConfig.siteWebsite), List("NormalUser")))
    }
    ServletFilters.registerServletFilter(new TicketValidatingFilter(_))
    ServletFilters.registerServletFilter(new SecurityContextFilter(_))
  }
}
