/*
 * Runs DBankSftp through a put, list, get and remove cycle against an SFTP server that startServer
 * launches in this JVM over a temporary directory tree. The test builds that tree first, including
 * the push directory under the served root, so paths the client names relative to its push
 * directory land inside the tree. It then opens the client, runs each operation and checks the
 * outcome on disk or through list. The finally block closes the client before stopping the server,
 * then deletes both temporary directories whatever the outcome.
 */
package com.meltatia.services.sftp

import java.io.File
import java.nio.file.{Files, Path}
import java.util.Collections
import org.apache.commons.io.FileUtils
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.session.ServerSession
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.sftp.server.SftpSubsystemFactory
import org.junit.Test
import org.junit.Assert._
import com.meltatia.config.CoreConfig

/**
 * DBankSftp against a real SFTP server on this machine: Apache MINA SSHD on sftp.dbank.server,
 * port 22 (the port Sftp always uses; CI runs as root), accepting the dbank user and password.
 */
class DBankSftpTest {

  def startServer(root: Path): SshServer = {
    val server = SshServer.setUpDefaultServer()
    server.setHost(CoreConfig.sftpDBankServer)
    server.setPort(22)
    // The host key resolves one level above root, into the temporary home directory, so it is
    // outside the served tree and is deleted with home.
    server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolve("../host.key")))
    server.setPasswordAuthenticator(new PasswordAuthenticator {
      def authenticate(user: String, password: String, session: ServerSession) =
        user == CoreConfig.sftpDBankUserName && password == CoreConfig.sftpDBankPassword
    })
    server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory))
    // Every session is rooted at root, so a remote path dir + name maps to root.resolve(dir +
    // name), which the check after put relies on.
    server.setFileSystemFactory(new VirtualFileSystemFactory(root))
    server.start()
    server
  }

  @Test def putListGetRemoveRoundTrip() {
    val home = Files.createTempDirectory("dbank-sftp")
    val root = Files.createDirectory(home.resolve("root"))
    Files.createDirectory(root.resolve(CoreConfig.sftpDBankPushDir))
    // The nanoTime stamp gives a name such as report-123456789.csv, which matches both the report-
    // prefix and the .csv suffix filters used below.
    val local = Files.createTempDirectory("dbank-local").resolve("report-%d.csv".format(System.nanoTime)).toFile
    FileUtils.writeStringToFile(local, "header\nrecord 1\ntrailer\n", "UTF-8")
    val server = startServer(root)
    val sftp = new DBankSftp
    try {
      sftp.open()
      val dir = sftp.pushDir
      sftp.put(dir, local)
      assertTrue(Files.exists(root.resolve(dir + local.getName)))
      // The cast lets list's result go to the Object-array overload of assertArrayEquals.
      assertArrayEquals(Array[AnyRef](local.getName), sftp.list(dir, Some("report-"), Some(".csv")).asInstanceOf[Array[AnyRef]])
      assertEquals(0, sftp.list(dir, Some("other-")).length)
      val fetched = sftp.get(dir, local.getName)
      // get writes into CoreConfig.dBankTempDir under the remote name, so both the path and the
      // copied text are checked.
      assertEquals(new File(CoreConfig.dBankTempDir, local.getName).getAbsolutePath, fetched.getAbsolutePath)
      assertEquals(FileUtils.readFileToString(local, "UTF-8"), FileUtils.readFileToString(fetched, "UTF-8"))
      sftp.remove(dir, local.getName)
      assertEquals(0, sftp.list(dir).count(_ == local.getName))
      // The fetched copy lives in dBankTempDir, outside the two directories the finally block
      // removes, so it is deleted here.
      fetched.delete()
    } finally {
      sftp.close()
      server.stop(true)
      FileUtils.deleteQuietly(home.toFile)
      FileUtils.deleteQuietly(local.getParentFile)
    }
  }
}
