package com.meltatia.cache.notice

import scala.xml.NodeSeq
import net.liftweb.json.DefaultFormats
import net.liftweb.json.JsonParser

import com.meltatia.cache._
import com.meltatia.util._


/**
 * A marker for a class that is (de)serialized to JSON for storage.  It has two methods:
 * 1.  <code>toCache</code>, which renders the instance in Json prefixed by the name of the class, and
 * 2.  <code>NoticeCache.fromCache(text)</code>, which reverses the process.
 * 
 * We store the simple name of the class in the cache so that we can deserialize it later.
 * 
 */
trait NoticeCache extends Cacheable {
  
  /**
   * Create a string suitable for external storage.
   */
  def toCache: String = "%s:%s".format(this.getClass.getSimpleName, toJson)
  
  /**
   * An html rendering of the notice.
   */
  def html: NodeSeq      // For web site
}

/**
 * The companion provides a <code>fromCache</code> method for deserializing and a 
 * <code>cacheTypes</code> map that maps from the name of a <code>NoticeCache</code>
 * implementor to a <code>Manifest</code> which we can hand to <code>JsonParser</code>
 * so that it can deserialize any <code>java.util.Collection</code>s as proper Scala
 * objects.
 * 
 * When we add a new <code>NoticeCache</code> we must add its class to <code>NoticeCache.klasses</code>.
 */
object NoticeCache{
  
  /**
   * A property used to control object (de)serialization, in this case the default
   */
  val formats = DefaultFormats
  
  /**
   * A list of concrete <code>NoticeCache</code> classes.  Classes in the list must have unique
   * <code>simpleName</code>s.
   */
  val klasses = Seq(classOf[IpoNotice])

  /**
   * A map from unique <code>simpleName</code>s of <code>NoticeCache</code> classes to the 
   * classes themselves, prepared in such a way that the compiler retains the information
   * needed by <code>JsonParser</code> to deserialize <code>java.util.Collection</code>s as
   * proper Scala objects.  This is done with <code>Manifest.classType</code>.
   */
  val cacheTypes: Map[String, Manifest[_]] = klasses.map(klass => klass.getSimpleName() -> Manifest.classType(klass)).toMap
  
  //
  // Deserialize a NoticeCache instance.  We rely on the unique class names to 
  // find the appropriate manifest to control deserialization.
  //
  def fromCache(text: String): NoticeCache = {
    // The first colon is the separator, so simple class names hold no colon while the JSON after
    // it may. With no colon, index is -1 and splitAt yields an empty class name.
    val index = text.indexOf(":")
    val pair = text.splitAt(index)
    val klass = pair._1
    val jsonText = pair._2.drop(1)
    // Throws NoSuchElementException for an empty name or for any class not listed in klasses.
    val mf = cacheTypes(klass)
    // The manifest is passed explicitly so extraction builds the concrete class named in the text
    // rather than the NoticeCache trait.
    JsonParser.parse(jsonText).extract[NoticeCache](formats, mf.asInstanceOf[Manifest[NoticeCache]])
  }
}
