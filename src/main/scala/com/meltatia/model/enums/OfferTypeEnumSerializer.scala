/*
 * Maps OfferType to and from lift-json strings, writing its entityType text.
 */
package com.meltatia.model.enums

import net.liftweb.json.{JString, CustomSerializer}

class OfferTypeEnumSerializer extends CustomSerializer[OfferType](
  format => (
    {
      case json:JString => OfferType.fromString(json.s)
      // Non-string JSON yields null instead of an error.
      case _ => null
    },
    {
      case obj:OfferType => JString(obj.entityType)
    }
  )
)
