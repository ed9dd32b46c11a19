/*
 * Turns an object's annotated fields into form editors by reflection, then binds them to Lift
 * templates and to submitted request parameters. DataBinder.editors walks the object's class and
 * superclasses, picks at most one PropertyEditor per field from its annotations, and adds a
 * converter from String to Option when the field carries a matching Hibernate Type. A DataBinder
 * instance keeps registered objects keyed by optional namespace, along with per-object select
 * options and custom setters. Its binding, parameter and validation methods all run through
 * mapProperties and mapObjects, which rebuild the editors for every registered object on each
 * call, so objects and select options must be registered first.
 */
package com.meltatia.web

import scala.collection.mutable.{HashMap}

import javax.validation.ConstraintViolation

import net.liftweb.http.SHtml
import net.liftweb.util.CssSel
import net.liftweb.util.Helpers._

import com.meltatia.config.CoreConfig
import com.meltatia.i18n.Bundle.{apply=>B}
import com.meltatia.util.logging.Logging

import com.meltatia.validation.Validations
import com.meltatia.web.conversion.L3Bean

import com.meltatia.web.fieldtype._
import java.lang.reflect.Field
import java.lang.annotation.Annotation

import org.hibernate.annotations.Type

object DataBinder extends Logging {
    /**
     * Which class is built depends only on the CoreConfig flag read at call time.
     */
    def newInstance = if (CoreConfig.dataBinderLive) new DataBinder() else new TestableDataBinder()

    /**
     * Setters are looked up by the data object itself as the outer key, so they apply only to the
     * same object passed to registerSetter. Because each editor is prepended, fields visited later
     * (superclass fields) come before subclass fields in the result.
     */
    def editors(data:AnyRef, setters:HashMap[AnyRef, HashMap[String, String=>String]] = new HashMap[AnyRef, HashMap[String, String=>String]]()):List[PropertyEditor] = {
        import com.meltatia.model.hibernate._
        import com.meltatia.util._

        val wrapper = new L3Bean(data)

        // Wraps a parser so null input gives None instead of calling it: "42" with toLong gives
        // Some(42L), null gives None, while "" still reaches the parser and throws
        // NumberFormatException.
        implicit def sToOptPromoter[T](f: String=>T) = (s:String)=>if (s == null) None else Some(f(s)):Option[T]
        // Inverse of the promoter for display: None becomes null and Some(x) becomes x.toString; a
        // non-Option value throws ClassCastException.
        def optToSDemoter(a:Any):String = a.asInstanceOf[Option[_]] match { case None=> null; case Some(x) => x.toString }
        
        def getCustomSetter(field:Field, annotation:Annotation):Option[String=>Any] = annotation match {
            // Only the simple class name is compared, so any package ending in
            // PersistentLongOption and so on matches; other Type values get no converter.
            case x:Type => x.`type`.split('.').last match {
                case "PersistentLongOption" => Some(sToOptPromoter((s:String)=>s.toLong))
                case "PersistentDoubleOption" => Some(sToOptPromoter((s:String)=>s.toDouble))
                case "PersistentBigDecimalOption" => Some(sToOptPromoter((s:String)=>BigDecimal(s)))
                case "PersistentMoneyOption" => Some(sToOptPromoter((s:String)=>Money(s)))
                case "PersistentSharesOption" => Some(sToOptPromoter((s:String)=>Shares(s)))
                case "PersistentPriceOption" => Some(sToOptPromoter((s:String)=>Price(s)))
                case _ => None
            }
            case _ => None
        }
            
        def getPropertyEditor(field:Field, annotation:Annotation, str2opt: Option[String=>Any]):Option[PropertyEditor] = {
            val fieldName:String = field.getName
            annotation match {
                case x:Text => {
                    // Falls back to the identity function when no setter was registered for this
                    // object and field name.
                    val customSetter:String=>String = setters.get(data).getOrElse(new HashMap[String,String=>String]()).get(fieldName).getOrElse((s:String)=>s)
                    val setter = str2opt match {
                        // The custom setter runs first, then the converter; a setter trimming "  5
                        // " to "5" under PersistentLongOption yields Some(5L).
                        case Some(f) => f compose customSetter
                        case None => customSetter
                    }
                    // Fields with a converter hold Options and are shown through the demoter;
                    // other values are shown as plain text, with EncryptedField values decrypted
                    // first.
                    val getter:(Any)=>String = if (str2opt.isDefined) (a:Any)=>optToSDemoter(a) else (a:Any)=>a match {
                        case x:EncryptedField => EncryptedField.encryptedField2plainText(x)
                        case x => x.toString() 
                    }
                    Some(new TextPropertyEditor(fieldName, x.masked, x.unmaskedChars, wrapper, setter, getter))
                }
                // Only Text editors receive custom setters and Option converters; the remaining
                // kinds are built from the field name, the wrapper and, except for TextArea, the
                // mask settings.
                case x:TextArea =>
                    Some(new TextAreaPropertyEditor(fieldName, wrapper))
                case x:Password =>
                    Some(new PasswordPropertyEditor(fieldName, x.masked, x.unmaskedChars, wrapper))
                case x:Select =>
                    Some(new SelectPropertyEditor(fieldName, x.masked, x.unmaskedChars, wrapper))
                case x:Hidden =>
                    Some(new HiddenPropertyEditor(fieldName, x.masked, x.unmaskedChars, wrapper))
                case x:Checkbox =>
                    Some(new CheckboxPropertyEditor(fieldName, x.masked, x.unmaskedChars, wrapper))
                case _ => None
            }
        }

        def findPropertyEditor(field:Field):Option[PropertyEditor] = {
            // One defined converter from the field's annotations is chosen, falling back to None
            // when no annotation yields one, and is shared with every editor candidate below.
            val str2opt:Option[String=>Any] = toSuperList(field.getDeclaredAnnotations().toList.map(getCustomSetter(field, _)).filter(_.isDefined)).headOr(None)
            trace("finding property editor for field, %s".format(field.getName()))
            // Only one editor is kept per field even when several annotations match.
            toSuperList(field.getDeclaredAnnotations().toList.map(getPropertyEditor(field, _, str2opt)).filter(_.isDefined)).headOr(None)
        }

        var list:List[PropertyEditor] = List()
        trace("*** finding property editor for class, %s".format(data.getClass().getCanonicalName()))
        var clazz:Class[_] = data.getClass()
        // Stops at Object, so fields declared on java.lang.Object itself are never inspected.
        while (clazz != classOf[java.lang.Object]) {
            clazz.getDeclaredFields().toSeq.foreach {field: Field =>
                val editor= findPropertyEditor(field)
                if (editor.isDefined)
                    list ::= editor.get
            }
            clazz = clazz.getSuperclass()
        }
        list
    }
}

class DataBinder(defaultObject:AnyRef = null) extends Logging {
    
    /**
     * Key None is the default namespace; every other object is stored under Some(name).
     */
    protected val namespaces = new HashMap[Option[String], AnyRef]()
    if (defaultObject != null) {
        namespaces.put(None, defaultObject) // default namespace
    }
    
    case class Submit(id:String, text:String, f:()=>Any)
    protected var submit:Option[Submit] = None
    def registerSubmit(id:String, text:String)(f:()=>Any) = {
        // A later call replaces the earlier submit, so at most one submit button is bound; returns
        // this for chaining.
        submit = Some(new Submit(id, text, f))
        this
    }
    
    /**
     * Outer key is the data object and inner key the field name; an extra "displayName_<field>"
     * entry holds the display name used by select validation.
     */
    private val selectOptions = new HashMap[AnyRef, HashMap[String, Seq[(String, String)]]]
    
    type Setter=(String)=>String
    private val setters:HashMap[AnyRef, HashMap[String, Setter]] = new HashMap[AnyRef, HashMap[String, Setter]]()

    def register(data:AnyRef, namespace:Option[String] = None) = {
        // Throws on a duplicate namespace, including None when the constructor already stored a
        // default object.
        if (namespaces.contains(namespace))
            throw new RuntimeException("illegal attempt to override an existing binding")
        namespaces(namespace) = data
        this
    }
    
    def registerOptions(data:AnyRef, attr:String, options:Seq[(String, String)], displayName:String) = {
        // Reuses the object's existing map or creates one; the put at the end stores a newly
        // created map.
        var nsSelectionOptions = selectOptions.get(data) orElse {Some(new HashMap[String, Seq[(String, String)]]())} get;
         nsSelectionOptions.put(attr, options);
        // add the display name also. Display name used for validation.
        val fieldNameList:List[String] = List(displayName);
        val fieldNameSeq:Seq[(String, String)] = fieldNameList.map(t=> (t,t))
        // For attr "country" and display name "Country", this stores Seq(("Country","Country"))
        // under "displayName_country", which validateSelectTypeObjects reads back.
        nsSelectionOptions.put("%s_%s".format("displayName",attr), fieldNameSeq);
         selectOptions.put(data, nsSelectionOptions);
    }
    
    /**
     * Registering again for the same object and attr replaces the earlier setter.
     */
    def registerSetter(data:AnyRef, attr:String, f:Setter):Unit = {
        var nsSetters = setters.get(data) getOrElse {new HashMap[String, Setter]()}
        nsSetters.put(attr, f)
        setters.put(data, nsSetters)
    }
    
    def getRegisteredOptions(data:AnyRef, attr:String): Option[Seq[(String, String)]] = {
      val objectSelectOptions = selectOptions.get(data);
      objectSelectOptions match {
        case Some(x) => x.get(attr);
        case None => None
      }
    }
    
    def bindings:CssSel = {
        val selectors = mapProperties{ (namespace:Option[String], data:AnyRef, x:PropertyEditor) =>
            {
                x match {
                    case selectField:SelectPropertyEditor => {
                        // get options registered to bind select
                        val options:Option[Seq[(String, String)]] = getRegisteredOptions(data, x.fieldName);
                        if (!options.isDefined) {
                            // Select fields cannot be rendered without options, so registerOptions
                            // must be called for this object and field before bindings.
                            throw new RuntimeException("Can't bind select field, do not have any options registered for the field: " + x.fieldName)
                        }
                        selectField.bindSelect(namespace, options);
                    }
                    case _ => x.bind(namespace)
                }
            }
        }
        
        val selectorList = if (submit.isDefined) {
            val s = submit.get
            // The submit selector is put in front of the field selectors before they are combined.
            val selector = "type=submit" #> SHtml.submit(s.text, s.f, ("id" -> s.id))
            selector :: selectors
        } else {
            selectors
        }
        // With no field selectors and no submit, head throws on the empty list.
        val sel = selectorList.head
        selectorList.tail.foldLeft(sel){(a:CssSel, b:CssSel)=>a&b}
    }

    def bindParams(params:Map[String,String]):Unit = {
        val fieldNames:List[String] = mapProperties{ (namespace:Option[String], value:AnyRef, propertyEditor:PropertyEditor) =>
            // Parameter keys carry the namespace as a prefix: namespace Some("buyer") and field
            // "name" expect the key "buyer_name".
            val fieldName = if (namespace.isDefined) "%s_%s".format(namespace.get, propertyEditor.fieldName) else propertyEditor.fieldName
            val submitted = params.get(fieldName)
            trace("    %s = %s".format(fieldName, value))
            // A missing parameter leaves the field unchanged; present ones are written through the
            // editor's setter chain.
            submitted map propertyEditor.setValue

            fieldName
        }
        
        // These checks run after all values were set, so fields already written stay written when
        // the exception below is thrown.
        val invalidKeys:List[String] = params.filter(entry => ! fieldNames.contains(entry._1)).map(t=>t._1).toList
        if (!invalidKeys.isEmpty) {
            warn("attempted to bind parameters with the following invalid keys:")
            invalidKeys.foreach(key=>{
                warn("  - %s".format(key))
            })
            warn("valid keys:")
            fieldNames.foreach(key=>{
                warn("  - %s".format(key))
            })
            throw new RuntimeException("attempted to bind parameters with the following invalid keys: %s".format(invalidKeys.mkString(", ")))
        }
    }

    /**
     * Same traversal as bindings but renders read-only text, with no select or submit handling;
     * empty input makes head throw.
     */
    def textBindings:CssSel = {
        val selectors = mapProperties{ (namespace:Option[String], data:AnyRef, x:PropertyEditor) =>
            {
                x.bindAsText(namespace)
            }
        }
        val sel = selectors.head
        selectors.tail.foldLeft(sel){(a:CssSel, b:CssSel)=>a&b}
    }
    
    def mapProperties[B](f:((Option[String], AnyRef, PropertyEditor)=>B)):List[B] = {
        //call mapObjects for property of every data object
        mapObjects {(namespace:Option[String], data:AnyRef) =>
          // Editors are rebuilt on every call with the current setters, so setters registered
          // after construction still apply.
          DataBinder.editors(data, setters).map(f(namespace, data, _))
        }.flatten
    }

    def mapObjects[B](f:((Option[String], AnyRef)=>B)):List[B] = {
        var result:List[B] = List()
        // Each result is prepended, so the order is the reverse of the HashMap's iteration order,
        // which is unspecified.
        namespaces.foreach(entry => result ::= f(entry._1, entry._2))
        result
    }

    
    /**
    *  find all select type fields(SelectPropertyEditor) and validate it. If selected value is not within
    * options, the error is reported through the addErrorToLift function.
    */
    def validateSelectTypeObjects(addErrorToLift:(Option[String], String, String)=>Unit):Unit = {
      mapObjects{(namespace:Option[String], data:AnyRef) =>
          val nsSelectOptionsMap =  selectOptions.get(data);
          // Objects with no registered select options are skipped entirely, and an empty value is
          // treated as no selection.
          DataBinder.editors(data).map{propertyEditor =>
          propertyEditor match {
            case selectField:SelectPropertyEditor => {
              val fieldName = propertyEditor.getName();
              val value:String = propertyEditor.getTextValue;
              debug("Validating the select type field %s for the user input value %s".format(fieldName, value));
              if (nsSelectOptionsMap.isDefined) {
                if (value != "") {
                  // get option values registered to this select field
                  var optionsMap:Seq[(String, String)] = nsSelectOptionsMap.get.getOrElse(fieldName, throw new RuntimeException("Select Option type field is not registered to options!"));
                  // The submitted value is matched against the first element of each option pair.
                  var isInputValueExistsInSelectOptions:Boolean = optionsMap.exists(t => t._1 == value);
                  if (isInputValueExistsInSelectOptions) {
                    debug("Validation of select type field %s is successful".format(fieldName));
                  }
                  else {
                    var displayNameSeq:Seq[(String, String)] = nsSelectOptionsMap.get.get("%s_%s".format("displayName",fieldName)) getOrElse {throw new RuntimeException("Display name is not registered for the field %s".format(fieldName))};
                    var displayName = displayNameSeq.head._1; 
                    // The message comes from the bundle key formatted with the registered display
                    // name and is reported under this object's namespace.
                    addErrorToLift(namespace, fieldName, B("ipo.select_options_validation_failed").format(displayName));
                  }
                }
              }
            
            }
            case _ => ()
          }
          }
        }
      
    }
    
    def validateObjects( f: (Option[String], ConstraintViolation[_])=>Unit):Unit =
        mapObjects{(namespace:Option[String], data:AnyRef) =>
            // Currying fixes the namespace so each reported violation is tagged with the object it
            // came from.
            Validations.validateBlock(f.curried(namespace)){Validations.validate(data)}
        }
        
    def retrieve[T](namespace:Option[String]=None)(implicit mf: scala.reflect.Manifest[T]):Option[T] = {
        // An unregistered namespace throws NoSuchElementException from the map lookup; only a
        // stored null gives None.
        val o = namespaces(namespace)
        if (o==null)
            None
        else {
            // The check uses the erased class, so retrieve[List[Int]] accepts any List whatever
            // its element type.
            if (!mf.erasure.isInstance(o)) {
                val gripe = "wrong type requested.  asked for a %s, but actual type was %s.".format(
                        mf.erasure.getCanonicalName(), o.getClass().getCanonicalName())
                throw new RuntimeException(gripe)
            }
            Some(o.asInstanceOf[T])
        }
    }
}
