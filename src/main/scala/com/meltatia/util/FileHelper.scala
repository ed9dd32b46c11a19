package com.meltatia.util

import com.meltatia.util.logging.Logging

trait FileHelper extends Logging {

  /**
   * get a file from fileGetter, then perform process() action on it, eventually the file will be deleted
   */
  def useAndDeleteFile(fileGetter: => java.io.File, process: (java.io.File) => Unit) {
    // Starts as null so the cleanup below skips deletion when fileGetter itself throws.
    var file: java.io.File = null
    try {
      file = fileGetter
      process(file)
    } finally {
      //Just want to make sure the temp file is deleted
      try {
        // The catch keeps a failed delete from replacing an exception thrown by process.
        if (file != null) file.delete()
      } catch {case e: Exception => warn("Weird!! delete the temp file failed", e)}
    }
  }

}
