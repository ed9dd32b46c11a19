/*
 * Reads a classpath resource fully into memory through the class loader of this object, returning
 * None and logging a warning when no such resource exists.
 */
package com.meltatia.util

import com.meltatia.util.logging.Logging
import org.fusesource.scalate.util.IOUtil

object ClasspathResourceLoader extends Logging {

    def load(uri: String): Option[Array[Byte]] = {
        debug("loading classpath resource: %s".format(uri))
    	var inputStream: java.io.InputStream = null
    	try {
            inputStream = this.getClass().getClassLoader().getResourceAsStream(uri)

    		if (inputStream != null) {
                val bytes = IOUtil.loadBytes(inputStream)
                // The resource's bytes are returned exactly as stored.
                Some(bytes)
    	    } else {
                warn("Unable to load resource.  No such resource => %s".format(uri))
    	        None
    	    }
        } finally {
    	    // Runs whether loading succeeded or threw; a failure to close is only logged, so it
    	    // never replaces the load result or the original exception.
    	    if (inputStream != null) {
                try {
    	            inputStream.close()
    	        } catch {
                    case ex: Throwable => warn("unable to close inputStream: %s".format(ex.getMessage()), ex)
    	        }
            }
        }
    }

}
