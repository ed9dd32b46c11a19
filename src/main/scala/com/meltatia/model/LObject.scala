package com.meltatia.model

import javax.persistence.{GeneratedValue, Column, Id, MappedSuperclass}
import beans.BeanProperty
import org.hibernate.annotations.{Type, GenericGenerator}
import com.meltatia.model.hibernate.Hibernate
import org.joda.time.DateTime
import com.meltatia.model.unsorted.ConfirmationNumber
import com.meltatia.store.Storable
import com.meltatia.util.{IdFactory, Copyable}
import hibernate.Polymorph._
import org.hibernate.proxy.HibernateProxy

/**
 * Provides support for polymorphic access to generic and specific
 * tools and behaviors.
 *
 */
trait LObjectTools {
  protected def lObject: LObject

  /**
   * Creates and saves a confirmation number owned by the LObject,
   * built from the inner dash-separated groups of a generated id
   */
  def createConfirmationNumber: ConfirmationNumber = {
    // Drops the first and last dash groups and keeps the inner ones, upper-cased: "ab-cd-ef-gh-ij"
    // becomes "CD-EF-GH". An id with no dash gives an empty number.
    val number = IdFactory.generateId.split("-").tail.dropRight(1).mkString("-").toUpperCase

    val confirmation = new ConfirmationNumber
    confirmation.owner = lObject
    confirmation.value = number
    confirmation.save

    confirmation
  }
}

/**
 * Base class of persistent objects. Provides quick access to
 * the session operations of the current Hibernate session.
 */
@MappedSuperclass
class LObject extends Storable with Copyable {
  @Id
  @GeneratedValue(generator = "uuid")
  @GenericGenerator(name = "uuid", strategy = "com.meltatia.model.hibernate.UUIDGenerator")
  @BeanProperty
  var id: String = _

  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "created_at")
  @BeanProperty
  var createdAt: DateTime = _

  protected[model] final def save(): Unit = Hibernate.currentSession.persist(this)
  private[model] final def update(): Unit = Hibernate.currentSession.update(this)
  private[model] final def saveOrUpdate(): Unit = Hibernate.currentSession.saveOrUpdate(this)
  private[model] final def refresh(): Unit = Hibernate.currentSession.refresh(this)
  private[model] final def merge(): Unit = Hibernate.currentSession.merge(this)
  private[model] final def delete(): Unit = Hibernate.currentSession.delete(this)

  /**
   * Returns the persistent class of this object, looking through
   * Hibernate proxies.
   */
  override def entityType: Class[_] = {
    var persistentClass: Class[_] = null
    // On a lazy proxy, getClass returns the generated proxy subclass, so the real class is read
    // from the initializer. Without this, isA and toString would report the proxy class.
    if (this.isInstanceOf[HibernateProxy]) {
      val proxy = this.asInstanceOf[HibernateProxy]
      val initializer = proxy.getHibernateLazyInitializer
      persistentClass = initializer.getPersistentClass
    } else {
      persistentClass = this.getClass
    }
    persistentClass
  }

  /**
   * Determines class type of this object
   */
  def isA[A <: LObject](implicit mf: Manifest[A]) = entityType == mf.erasure

  /**
   * Assumes a saved id is at least five characters long; a shorter one makes substring throw.
   */
  final def shortId: String = if (id == null) "unsaved" else id.substring(0, 5)

  /**
   * Uses entityType so proxies print their persistent class name.
   */
  override def toString(): String = "%s#%s".format(entityType.getSimpleName, shortId)

  def toLongString: String = "%s#%s".format(entityType.getSimpleName, if (id == null) "unsaved" else id)
}

@MappedSuperclass
class LObjectExtended extends LObject {
  @Type(`type` = "com.meltatia.model.hibernate.PersistentDateTime")
  @Column(name = "updated_at")
  @BeanProperty var updatedAt: DateTime = _
}

object LObject {
  def createCriteria(persistentClass: Class[_]) = Hibernate.currentSession.createCriteria(persistentClass)
}
