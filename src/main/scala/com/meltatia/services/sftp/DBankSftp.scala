/*
 * Binds the generic SFTP client to one site: every connection setting and both pull and push
 * directories come from CoreConfig's DBank entries, read on each call.
 */
package com.meltatia.services.sftp

import com.jcraft.jsch.SftpProgressMonitor
import com.meltatia.config.CoreConfig

class DBankSftp(monitor: SftpProgressMonitor = null) extends Sftp(monitor) {
  override def server: String = CoreConfig.sftpDBankServer
  override def userName: String = CoreConfig.sftpDBankUserName
  override def password: String = CoreConfig.sftpDBankPassword
  override def pullDir: String = CoreConfig.sftpDBankPullDir
  override def pushDir: String = CoreConfig.sftpDBankPushDir
}
