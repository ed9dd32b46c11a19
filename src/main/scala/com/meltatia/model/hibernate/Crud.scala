/*
 * Generic Hibernate lookups for any LObject subtype, run against the current session.
 * Criteria-based finders turn name/value pairs into equality restrictions through criteria. HQL
 * finders bind named parameters through query. The implicit Manifest supplies the runtime entity
 * class, and results are cast to A unchecked.
 */
package com.meltatia.model.hibernate

import com.meltatia.model.LObject
import org.hibernate.Criteria
import org.hibernate.criterion.Restrictions
import org.hibernate.Query
import scala.collection.JavaConversions._

trait Crud[A <: LObject]
{  
  
  /** DO NOT USE - UNLESS YOU KNOW EXACTLY WHAT YOU ARE DOING, PLEASE USE findByHQL **/
  private[meltatia] def criteria( pairs: Pair[String, Any]* )( implicit m: Manifest[A] ): Criteria =  
  {
    val c : Criteria = Hibernate.currentSession.createCriteria( m.erasure ); 
    for( index <- 0 until pairs.length )
    {
      val pair = pairs( index )
      // Each pair adds an equality test and all of them must hold, so ("a",1),("b",2) matches only
      // rows having both.
      c.add( Restrictions.eq( pair._1, pair._2.asInstanceOf[Object] ) )
    }
    
    c
  }
  
  
  private[model] def query( s: String, pairs: Pair[String, Any]* ): Query = 
  {
    val q = Hibernate.currentSession.createQuery( s )
    for( index <- 0 until pairs.length )
    {
      val pair = pairs( index )
      // Binds by name, so each pair's key must match a :name placeholder in the HQL text.
      q.setParameter( pair._1, pair._2.asInstanceOf[Object] ) 
    }
    q
  }
  
  
  def find( uuid: String)( implicit m: Manifest[A] ): Option[A] =
    // Session.get yields null for an unknown id, and Option turns that into None.
    Option( Hibernate.currentSession.get( m.erasure, uuid ).asInstanceOf[A] )
        
    
  
  def find( uuids : List[String])( implicit m: Manifest[A] ) : List[A] = 
  {
    if (uuids.length>0) // don't call the database with an empty list.
    {
    	val c = Hibernate.currentSession.createCriteria( m.erasure ).add( Restrictions.in( "id", uuids) ) ; 
        c.list().toList.asInstanceOf[List[A]]
    }
    else
    {
        List()
    }
    
  }
      
  
  
  def findByProperty( pairs: Pair[String, Any]* )( implicit m: Manifest[A] ): Option[A] =
  {
    // uniqueResult throws if more than one row matches, and gives null, hence None, if none do.
    Option( criteria( pairs:_* ).uniqueResult().asInstanceOf[A] )
  }

  def findAllByProperty( pairs: Pair[String, Any]* )( implicit m: Manifest[A] ) : List[A] =
  {
    criteria( pairs:_* ).list().toList.asInstanceOf[List[A]]
  }

  def findAll( implicit m: Manifest[A] ) : List[A] =
  {
    // With no pairs, criteria adds no restriction, so every row of A comes back.
    findAllByProperty( /*no pairs*/ )
  }

  def findAllByProperty( inClausePairs: List[Pair[String, List[String]]], pairs: Pair[String, Any]* )( implicit m: Manifest[A] ) : List[A] =
  {
    val c = criteria( pairs:_* )
    
    for( p <- inClausePairs ) 
      // Each in-clause pair limits a property to one of its listed strings, on top of the equality
      // pairs.
      c.add( Restrictions.in( p._1, p._2 ) )
      
    c.list().toList.asInstanceOf[List[A]]
  }

  
  def findByHQL( hql: String, params: Pair[String, Any]* ): List[A] =
  {
      query( hql, params:_* ).list().toList.asInstanceOf[List[A]] 
  }
  

  def isDefined( params: Pair[String, Any]* )( implicit m: Manifest[A] ): Boolean =
  {
    // Inherits findByProperty's rule: more than one match throws instead of returning true.
    findByProperty( params:_* ).isDefined
  }

  
}
object Crud extends Crud[LObject]
