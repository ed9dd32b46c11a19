/*
 * Copies property values between beans using DataBinder editors and an L3Bean wrapper: safeCopy
 * fills a new entityType instance from this object, safeCopyFrom pulls values from another object,
 * and copyFrom sets properties from a string map.
 */
package com.meltatia.util

import com.meltatia.web.DataBinder
import com.meltatia.web.conversion.L3Bean

trait Copyable {
	def entityType: Class[_] = this.getClass()
	def safeCopy[A<:Object](implicit mf: Manifest[A]): A = {
		// Requires a no-argument constructor on entityType; the cast to A is unchecked.
		val copy = entityType.newInstance().asInstanceOf[A]
		val wrapper = new L3Bean(copy)
		val editors = DataBinder.editors(this)
		for (editor <- editors) {
			wrapper.setPropertyValue(editor.fieldName, editor.getPropertyValue)
		}
		copy
	}
	
	def safeCopyFrom(source: AnyRef): Unit = {
		val wrapper = new L3Bean(this)
		val editors = DataBinder.editors(source)
		for (editor <- editors) {
			if (wrapper.isWritableProperty(editor.fieldName)) {
				wrapper.setPropertyValue(editor.fieldName, editor.getPropertyValue)
			}
		}
	}
	
	// Bind field names w/ the constrained parameter values
	def copyFrom(params:Map[String, String]):Unit = {
		val editors = DataBinder.editors(this)
		val wrapper = new L3Bean(this)
		for {
		    // Map keys without a matching writable property are skipped.
		    editor 		<- editors	 if ( wrapper.isWritableProperty(editor.fieldName) && params.contains(editor.fieldName))
		    value 		= params.get(editor.fieldName).get
		} {
		    wrapper.setPropertyValue(editor.fieldName, value)
		}
	}
}
