package com.meltatia.auth

/**
 * User roles, which can be combined per user via bitmasks into a long (64 bit) integer.
 *
 * The bit index of a role is its id, so the ids of the roles should not be changed or
 * the bit interpretation changes.
 */


/**
 * User roles, in particular security-based role definitions that describe what actions
 * people become allowed to do given a particular role within their UI session.
 */
object UserRolesEnum extends Enumeration {
  /** An internal recon role. */
  val RECON                 = Value(0,"recon")
  /** A manager of client support staff. */
  val CLIENT_SUPPORT_MGR    = Value(1,"client_support_mgr")
  /** Staff that provides client support. */
  val CS_SPECIALIST         = Value(2,"cs_specialist")
  /** A processing specialist. */
  val PROCESSING_SPECIALIST = Value(3,"processing_specialist")
  /** A developer of the system. */
  val DEVELOPER             = Value(4,"developer")
  /** A system administrator. */
  val SYSTEM_ADMINISTRATOR  = Value(5,"system_administrator")

  /** Given a bit index into a bitMask, return the user role with that id; the bitMask only goes into the error message. */
  def roleAt(roleIndex:Int, bitMask:Long):UserRolesEnum.Value = {
    // Any set bit above 5 matches no role and throws AuthenticationException instead of being
    // skipped.
    values.find(userRole => userRole.id == roleIndex).getOrElse(
      throw new AuthenticationException("unknown role or role not defined in scala and the requested role index is %s for bitmask %s".format(roleIndex, bitMask)))
  }
}

/** User roles is where we can go from bitmask to a list of role names. */
object UserRoles {
  /** Without any type of role wrapper, return the names of the roles whose bits are set, highest bit first. */
  def bitMaskToRoles(bitMask:Long):List[String] = {
    var roles:List[String] = Nil
    // Reversing puts the least significant bit at index 0, so the index is the role id. For 5
    // ("101"), bits 0 and 2 give List("cs_specialist", "recon"). For 0 the list is empty.
    val binaryDigits = bitMask.toBinaryString.toCharArray.reverse
    for  ( (c,i) <- (binaryDigits.iterator zip Iterator.from(0)) if c == '1') {
      // Prepending makes the highest bit come first. A negative mask sets bit 63, which matches no
      // role, so roleAt throws.
      roles = UserRolesEnum.roleAt(i,bitMask).toString :: roles
    }
    roles
  }
}
