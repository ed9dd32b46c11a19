package com.meltatia.model.invoice

import com.meltatia.model.LObject
import com.meltatia.model.organization.Organization

trait TransactionSource {
	// The self-type means only LObject subclasses can mix this in, so LObject members are usable
	// inside.
	this : LObject =>
	
	// The LObject that originated this TransactionSource
	def txOriginator : LObject
	
	def txReload : TransactionSource
	
	// returns the attributes of the transactions belonging to this source
	def txAttributeList() : List[TxAttributes]
	
	def organization : Organization
	
	def id : String
}
