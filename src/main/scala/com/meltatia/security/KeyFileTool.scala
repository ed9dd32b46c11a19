package com.meltatia.security

import com.meltatia.util.logging.Logging
import java.io.File

/**
Simple application that generates an AES key and saves it to a file, or reads a key file back.
First argument is the command ('create' or 'read'), and the second argument is key's filename.
*/
object KeyFileTool extends App with DefaultAES with Logging {
  /**
   * sys.error throws a RuntimeException, so each failed check ends main before any later step
   * runs.
   */
  override def main(args: Array[String]): Unit = {
    // A new key is generated on every run, before the command is checked, including for 'read'.
    val key = generateKey()
    if (args.length < 1) {
      sys.error("Need a 'create' parameter.")
    }
    args(0) match {
      case "create" =>
        info("Creating key file")
        if (args.length < 2) {
          sys.error("Need a file name")
        } else {}
        val filename = args(1)
        
        val file = new File(filename)
        
        // An existing writable file is reused as the destination.
        if (file.exists) {
          if (!file.canWrite) {
            sys.error("Can't write to file.")
          } else {
            // File exists and is writable.
          }
        } else {
          // A missing file is created empty first, so failing to create it is reported before any
          // key is written.
          if (!file.createNewFile) {
            sys.error("Can't create new key file.")
          } else {
          }
        }
        
        info("Saving key to %s".format(file.getAbsolutePath))
        AesKeyFileReader.saveKeyToFile(file, key, None)

      case "read" =>
        info("Reading key file")
        if (args.length < 2) {
          sys.error("Need a file name")
        } else {}
        val filename = args(1)

        val file = new File(filename)

        if (!file.exists) {
          sys.error("No such file.")
        } else {}
        
        if (!file.canRead) {
          sys.error("Can't read the file.")
        }
        
        info("Reading key from %s".format(file.getAbsolutePath))
        
        val (key, iv) = AesKeyFileReader.loadKey(new java.io.FileInputStream(file))

      // Unknown commands are ignored.
      case _ =>
    }
  }
}
