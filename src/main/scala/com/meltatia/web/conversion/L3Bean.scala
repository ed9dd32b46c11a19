/*
 * Wraps an object in Spring's bean wrapper, using the shared L3TypeConverter service, so a map of
 * property names to values can be applied with conversions.
 */
package com.meltatia.web.conversion

import org.springframework.beans.BeanWrapperImpl
import com.meltatia.util.logging.Logging

/*
 * Scala wrapper for Spring's Bean Wrapper to handle type conversion
 */
case class L3Bean(target: Object) extends BeanWrapperImpl(target) with Logging {
    // Set at construction, so each setPropertyValue call below goes through the registered
    // converters.
    setConversionService(L3TypeConverter.conversionService)
    def setProperties(params: Map[String, Any]) = {
        for { param ← params } {
            try {
                setPropertyValue(param._1, param._2)
            } catch {
                // A failing property is logged and skipped; the other entries are still applied
                // and the caller sees no error.
                case e: Exception ⇒ {
                    warn(() ⇒ "Error in L3Bean for Param:[" + param._1 + "] value:[" + param._2 + "] ")
                    warn(() ⇒ e.getLocalizedMessage())

                }
            }
        }
    }
}
