package com.meltatia.model.hibernate

import org.hibernate.criterion.Restrictions.{eq => EQ}
import org.hibernate.{Session, Transaction}

import com.meltatia.config.CoreConfig
import com.meltatia.model.{Schema, LObject}
import com.meltatia.model.querulous.Querulous
import com.meltatia.security.AES
import com.meltatia.util.logging.Logging
import net.liftweb.util.LiftFlowOfControlException

/**
 * Only the call that opened the session owns it. Only the owner begins, commits or rolls back the
 * transaction and closes the session; joiners leave all of that to the owner.
 */
private case class SessionAndOwnership(session:Session, iAmTheOwner:Boolean) {}

object Hibernate extends Logging with KeyVerifier {
  private def createTransactionIfSessionOwner(sessionAndOwnership:SessionAndOwnership):Option[Transaction] =
  if ( sessionAndOwnership.iAmTheOwner) {
    trace("begin transaction")
    Some(sessionAndOwnership.session.beginTransaction())
  }
  else
    None

  private def closeSession(sessionAndOwnership:SessionAndOwnership) : Unit ={
    try {
      if (sessionAndOwnership.iAmTheOwner) {
        trace("closing session")
        // The thread-local is cleared before close, so a failing close still leaves the thread
        // free to open a new session.
        localSession.set(null)
        sessionAndOwnership.session.close()
      }
    }
    catch {
      // Swallowed because this runs in finally blocks, where a throw would hide the exception
      // already in flight.
      case t: Throwable => warn("caught exception while attempting to closeSession", t)
    }
  }

  private def handleRollback(sessionAndOwnership:SessionAndOwnership, transaction:Option[Transaction]):Unit={
    try {
      if (sessionAndOwnership.iAmTheOwner && transaction.isDefined) {
        trace("rollback back transaction")
        // Clearing first drops pending in-memory changes so none of them get flushed during the
        // rollback.
        sessionAndOwnership.session.clear()
        transaction.get.rollback()
      }
    }
    catch { case t:Throwable => warn("caught exception while attempting to handleRollback", t) }
  }

  private def handleCommit(sessionAndOwnership:SessionAndOwnership, transaction:Option[Transaction]) {
    if (sessionAndOwnership.iAmTheOwner && transaction.isDefined) {
      trace("commit transaction")
      transaction.get.commit()
    }
  }

  private[this] val localSession: ThreadLocal[Session] = { new ThreadLocal[Session]() }

  private def createOrJoinSession(allowJoinSession:Boolean):SessionAndOwnership = {
    if ( sessionFactory == null)
      throw new IllegalStateException("Set the session factory before using Hibernate via Hibernate#setSessionFactory")
    if ( localSession.get() == null) {
      trace("opening new session")
      val session = sessionFactory.openSession(interceptor)
      localSession.set(session)
      SessionAndOwnership(session, true)
    }
    else {
      // txReadWrite and txReadOnly pass false here, so only txNestable can nest inside an open
      // session.
      if ( !allowJoinSession)
        throw new IllegalStateException("Illegal attempt to join session already in progress.  You probably wanted to use Hibernate.txNestable {} ")
      trace("joining an existing session")
      SessionAndOwnership(localSession.get(), false)
    }
  }

  protected[model] def currentSession:Session= {
    val session: Session = localSession.get()
    if ( session == null)
      throw new IllegalStateException("wrap com.meltatia.model.hibernate.Hibernate.txReadWrite{} or Hibernate.txReadOnly {} around whatever it is you're doing")
    session
  }

  var sessionFactory: org.hibernate.SessionFactory = null //arguably, this doesn't need to be a var
  //TODO push Hibernate interceptor into config
  val interceptor: org.hibernate.Interceptor = new L3Interceptor()
  // For some framework errors we need to allow the commit to proceed. For example in Lift, a redirect response
  //  is handled by throwing an exception. The response is fully functional, but completing it requires the commit
  //  to go through. (A mark and sweep approach is an alternative solution but invites almost as many hard to find problems)
  //  Clients should thus be allowed to specify a list of exceptions that are ok to commit on.
  var benignExceptions: Set[Class[_ <: Throwable]] = Set()

  /**
   * isAssignableFrom also matches subclasses of a listed class.
   */
  private def isBenign(e: Throwable) = (benignExceptions.filter(c => c.isAssignableFrom(e.getClass)).nonEmpty)

  /**
   * Will reuse an existing Hibernate session and Hibernate transaction if one already exists, otherwise will
   * create both a new Hibernate session and a new Hibernate transaction
   */
  def txNestable[T](function: => T):T ={
    val sessionAndOwnership = createOrJoinSession(true)
    val transaction = createTransactionIfSessionOwner(sessionAndOwnership)
    try {
      val result = function
      handleCommit(sessionAndOwnership, transaction)
      result
    }
    catch {
      case th: Throwable => {
        handleRollback(sessionAndOwnership, transaction)
        throw th
      }
    }
    finally {
      // When this call owns the session, the transaction is committed on success and rolled back on
      // failure; a joiner's work reaches a commit only through the outer owner.
      closeSession(sessionAndOwnership)
    }
  }

  //TODO: explicitly specify the hibernate type in the schema files so the hibernate engine does not have to do reflection
  def find(id:String, entityType:Class[_]):LObject =
    // Returns null when nothing matches.
    currentSession.createCriteria(entityType).add(EQ("id", id)).uniqueResult().asInstanceOf[LObject]

  /**
   * Operations are wrapped in a Hibernate transaction (represented by an underlying database transaction).
   * If the operation completes successfully, the transaction is committed. Otherwise, it's rolled back.  Exception
   * are thrown to the caller.
   *
   * This method will open both a Hibernate transaction and a new Hibernate session if needed
   */
  def txReadWrite[T](function: => T): T = {

    val sessionAndOwnership = createOrJoinSession(false)
    val transaction = createTransactionIfSessionOwner(sessionAndOwnership)
    try {
      val result = function
      handleCommit(sessionAndOwnership, transaction)
      result
    }
    catch {
      // This case must stay ahead of the Throwable case. A matching Exception still commits and is
      // then rethrown, so flow-of-control exceptions can finish their response. A Throwable that
      // is not an Exception is never treated as benign.
      case e: Exception if (isBenign(e)) => {
        handleCommit(sessionAndOwnership, transaction)
        throw e
      }
      case th: Throwable => {
        handleRollback(sessionAndOwnership, transaction)
        throw th
      }
    }
    finally {
      closeSession(sessionAndOwnership)
    }
  }

  /**
   * The wrapped function may perform a transactional read.  No writes are allowed (and most databases will
   * complain if they are attempted.)
   *
   * A ReadOnly transaction will utilize any connection pooling, caching and other hibernate services without
   * issuing a commit.
   *
   * You should generally use txReadOnly in most read-only situations.
   */
  def txReadOnly[T](function: => T): T = {
    val sessionAndOwnership = createOrJoinSession(false)
    val transaction = createTransactionIfSessionOwner(sessionAndOwnership)
    try {
      function
    }
    finally {
      // Always rolls back, even on success, so a read-only block never commits anything.
      handleRollback(sessionAndOwnership, transaction)
      closeSession(sessionAndOwnership)
    }
  }

  var aesCypher:AES = AES
  def init(overrideProperties: Map[String, String] = Map(),extraAnnotatedClasses:Seq[Class[_<:LObject]]=Nil, cypherOverride:Option[AES]=None){
    // The factory is built only once, so later init calls ignore overrideProperties and
    // extraAnnotatedClasses.
    if ( sessionFactory == null)
      sessionFactory = SessionFactoryBuilder.build(properties     = (CoreConfig.hibernateProperties ++ overrideProperties),
                                                   annotatedTypes = Schema.resourceFiles ++ extraAnnotatedClasses)
    if ( benignExceptions.isEmpty) {
      benignExceptions = Set(classOf[LiftFlowOfControlException])
    }
    // The override must be in place before the key is read and verified below.
    cypherOverride.map{aes =>
      aesCypher = aes
    }
    //Let's see if we're allowed to startup.  Given the circumstances calling this may have been put off until just now.
    val key = aesCypher.getKey
    verifyEncryptionKey(key,aesCypher.keyFile)
    loadBootstrapRows()
  }

  /** The reference rows of bootstrap.sql; their ids are fixed, so loading them again adds nothing. */
  private def loadBootstrapRows(): Unit = txReadWrite {
    val source = scala.io.Source.fromInputStream(getClass.getResourceAsStream("/bootstrap.sql"), "UTF-8")
    val file = try source.mkString finally source.close()
    file.split(";\\s*\n").map(_.trim).filter(_.nonEmpty).foreach(Querulous.execute(_))
  }
}
