/*
 * Wraps one JSch password session and one SFTP channel to list, download, upload and delete remote
 * files, with subclasses supplying host, credentials and directories. Construction configures the
 * session, open connects it, the transfer methods use the channel, and close disconnects both.
 * Unless another monitor is given, the instance itself logs progress.
 */
package com.meltatia.services.sftp

import com.jcraft.jsch.{ ChannelSftp, JSch, SftpException, SftpProgressMonitor }
import com.meltatia.config.CoreConfig
import com.meltatia.util.logging.Logging
import java.io.{ File, FileOutputStream, IOException }

abstract class Sftp(var monitor: SftpProgressMonitor = null) extends SftpProgressMonitor with Logging {

  /**
   * Site specific properties
   */
  def server: String
  def userName: String
  def password: String
  def pullDir: String
  def pushDir: String

  val DEFAULT_SFTP_PORT = 22
  val CURRENT_DIRECTORY = "./"

  private val jSch: JSch = new JSch()
  /**
   * Runs during construction and calls abstract members, so subclasses must override them as defs;
   * a val override would still be null here.
   */
  private val session = jSch.getSession(userName, server, DEFAULT_SFTP_PORT)
  session.setConfig("StrictHostKeyChecking", "no")
  session.setPassword(password)
  // without a monitor of its own, this instance reports the transfer progress
  if (monitor == null) {
    monitor = this
  }
  /**
   * Null until open runs, so open must come before list, get, put or remove.
   */
  private var channel: ChannelSftp = null
  private var max = 0L
  private var count = 0L

  def open(): Unit = {
    session.connect
    val c = session.openChannel("sftp")
    channel = c.asInstanceOf[ChannelSftp]
    channel.connect
  }

  /**
   * Both filters are optional and must both match: prefix Some("in") with suffix Some(".csv")
   * keeps "in1.csv" but drops "in1.txt" and "out1.csv".
   */
  def list(path: String, prefix: Option[String] = None, suffix: Option[String] = None): Array[String] = {
    val fileList = channel.ls(path)
    val filenames = for {
      obj <- fileList.toArray if obj.isInstanceOf[ChannelSftp#LsEntry]
      entry = obj.asInstanceOf[ChannelSftp#LsEntry]
      if !prefix.isDefined || entry.getFilename.startsWith(prefix.get)
      if !suffix.isDefined || entry.getFilename.endsWith(suffix.get)
    } yield entry.getFilename
    filenames
  }

  @throws(classOf[SftpException])
  def get(path: String, fileName: String): File = {
    val file = new File(CoreConfig.dBankTempDir, fileName)
    if (file.exists()) {
      file.delete()
    }
    val os = new FileOutputStream(file)
    try {
      // The remote path is plain concatenation, so path needs a trailing slash: "up/" + "a.csv"
      // gives "up/a.csv".
      channel.get(path + fileName, os, monitor)
    } finally {
      // A close failure is only logged, so any exception from the transfer still reaches the
      // caller.
      try { os.close } catch { case e: IOException => error("IO close failed", e) }
    }
    file
  }

  @throws(classOf[SftpException])
  def remove(path: String, fileName: String): Unit = {
    channel.rm(path + fileName)
  }

  @throws(classOf[SftpException])
  def put(path: String, f: File): Unit = {
    channel.put(f.getAbsolutePath, path + f.getName, monitor, ChannelSftp.OVERWRITE)
  }

  def close(): Unit = {
    try {
      channel.disconnect
      session.disconnect
    } catch {
      case e: Exception => error("Sftp channel/session close failed", e)
    }
  }

  def setProgressMonitor(monitor: SftpProgressMonitor): Unit = this.monitor = monitor

  def init(op: Int, src: String, dest: String, max: Long): Unit = {
    info("transfer init opt: %d src: %s dest: %s, size: %d".format(op, src, dest, max))
    this.max = max;
    this.count = 0
  }
  /**
   * Adds each chunk to the total reset by init: with max 200, two chunks of 50 log 25% then 50%.
   */
  def count(count: Long): Boolean = {
    this.count += count
    info("transfer progress: %d%%".format(this.count * 100 / this.max))
    true
  }
  def end(): Unit = {
    info("transfer completed");
  }
}
