package com.meltatia.util

import xml.{Null, UnprefixedAttribute, Elem}
import collection.immutable.{Map => IMap}

/**
 * A collection of helper methods to support [[xml.Elem]].
 * <br/><br/>
 * To create attributes on Scala XML nodes, use the % notation as part of an Elem.
 * <code>
 *   val elem = &lt;div&gt;&lt;/div&gt;
 *   elem % Attribute(None, "class", "test", null)
 *
 *   val attr = new UnprefixedAttribute("class", "test", Null)
 *   elem % attr
 * </code>
 * This forces elements to be immutable. If you're constructing a node you accumulate properties. That can be complicated
 * with complex elements.  With this collection of helper methods,
 * you can add attributes in a more functional manner, one which is easier to use.
 * <br/>
 * This methods allows you to write<br/><br/>
 * <code> val ul = &lt;ul&gt; % Map("class" -> "test", "id" -> "test2")</code>
 * <br/><br/>vs<br/><br/>
 * <code> val ul = &lt;ul class="test" id="test2"/&gt;</code>
 */
class XmlHelpers {

  /**
   * The result is a structural type, so calls to % on it go through reflection.
   */
  implicit def attributeSimplifier(elem :Elem) = new Object {

    /**
     * Provide a one-step method to convert a Map of parameters into elements.
     * <br/>
     * This methods allows you to write<br/><br/>
     * <code> val ul = &lt;ul&gt; % Map("class" -> "test", "id" -> "test2")</code>
     * <br/><br/>vs<br/><br/>
     * <code> val ul = &lt;ul class="test" id="test2"/&gt;</code>
     *
     * @param attrs The Map of parameters to add to the node.
     */
    def % (attrs :IMap[String,String]) = {
      // Each entry becomes a standalone attribute whose next link is Null.
      val seq = attrs.map(t => new UnprefixedAttribute(t._1, t._2, Null))
      // Adds attributes one at a time onto the element; an empty map returns the element
      // unchanged. Map iteration order decides the order of the added attributes.
      seq.foldLeft(elem)(_ % _)
    }
  }
}
