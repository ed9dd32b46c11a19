/*
 * Makes OfferTypeEnumSerializer's members available through a single EnumSerializer object.
 */
package com.meltatia.model.enums

object EnumSerializer extends OfferTypeEnumSerializer
