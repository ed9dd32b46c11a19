package com.meltatia.util

import logging.Logging
import java.io.{InputStreamReader, BufferedReader, InputStream}

/**
 * Provides the capability to execute shell commands.
 */
object ShellCommand extends Logging {

  /**
   * Execute a shell command.
   *
   * @param cmd The command to execute.
   * @return The result as a string.
   */
  def execute(cmd: String): String = execute(Array(cmd))

  /**
   * Execute a shell command.
   *
   * @param cmds The command and arguments to execute.
   * @return The result as a string.
   */
  def execute(cmds: Array[String]): String = {

    def logError(msg: String) {
      // Arguments are joined with commas for the log, so Array("ls", "-l") appears as "ls,-l".
      error("Unable to execute command (%s).  Error: %s".format(cmds.reduceLeft(_ + "," + _), msg))
    }

    try {
      val process = Runtime.getRuntime.exec(cmds)
      try {
        // Both streams are drained while the process runs, then the exit status is awaited.
        var err = ""
        val errReader = new Thread(new Runnable {
          def run() { err = dumpStream(process.getErrorStream) }
        })
        errReader.start()
        val msg = dumpStream(process.getInputStream)
        errReader.join()
        if (process.waitFor() != 0) {
          // On a non-zero exit nothing is returned; stderr and stdout are carried in the exception
          // message instead.
          throw new Exception("Error message: %s. \n Message: %s".format(err, msg))
        }
        msg
      } finally {
        process.getOutputStream.close()
        process.getInputStream.close()
        process.getErrorStream.close()
      }
    } catch {
      case e: Exception => {
        logError(e.getMessage)
        // Rethrows after logging so callers still see the failure.
        throw e
      }
    }
  }

  /**
   * Dumps the stream to a string.
   * @param input The stream to read from.
   * @return The string containing the contents of the stream.
   */
  def dumpStream( input: InputStream ): String = {
    val reader = new BufferedReader(new InputStreamReader(input))
    val ret = new StringBuffer
    var line = reader.readLine()
    while ( line != null ) {
      // Every line gets a trailing newline, so output "a" comes back as "a\n".
      ret.append(line + '\n')
      line = reader.readLine()
    }
    ret.toString
  }

  /**
   * Executes a shell command using bash. The commands should be provided in-order,
   * with the first command the first item in the cmds argument.
   *
   * @param cmds The array of commands.
   * @return The result of the last command in the list.
   */
  def executeBash(cmds: Array[String]): String = execute(
    Array("/bin/bash", "-c",  cmds.reduceLeft(_ + ";" + _)))
}
