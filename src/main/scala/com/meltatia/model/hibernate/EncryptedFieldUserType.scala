/*
 * Maps an EncryptedField to a single VARBINARY column for Hibernate. Writes go through
 * toCipherText and reads through EncryptedField.fromCipherText, so the entity holds the field
 * object while the column holds cipher bytes. The cache path goes through disassemble, which
 * yields the wrapped value, and assemble, which wraps a cached String again. deepCopy and replace
 * make fresh or updated field instances, and equals compares the wrapped values.
 */
package com.meltatia.model.hibernate

import com.meltatia.util.logging.Logging

import org.hibernate.`type`.StandardBasicTypes
import java.io.Serializable
import java.sql.{PreparedStatement, ResultSet, Types}
import org.hibernate.HibernateException
import org.hibernate.usertype.UserType

class EncryptedFieldUserType extends UserType with Logging {

    /**
     * Copies the value into the target and returns the target, so a merge updates the existing
     * field instance. With no target field, a copy of the original is returned. Any other pair of
     * arguments returns null.
     */
    def replace(original: AnyRef, target: AnyRef, owner: AnyRef): AnyRef = {
        var field: EncryptedField = null;
        if (original.isInstanceOf[EncryptedField] && target.isInstanceOf[EncryptedField]) {
                val from = original.asInstanceOf[EncryptedField]
                val to = target.asInstanceOf[EncryptedField]

                to.value = from.value
                field = to;
            }
            else if (original.isInstanceOf[EncryptedField] && target == null) {
                field = new EncryptedField(original.asInstanceOf[EncryptedField].value)
            }
            else {
                warn("requested to replace an unknown set of objects %s and %s".format(original, target))
                field = null;
            }

        field;
    }

    def assemble(cached: Serializable, owner: AnyRef): AnyRef = {
        if (cached.isInstanceOf[String]) {
            new EncryptedField(cached.asInstanceOf[String])
        }
        else {
            warn("attempt to assemble an unknown cached object, %s".format(cached))
            null
        }
    }

    def disassemble(value: AnyRef): Serializable = {
        value match {
            case x: EncryptedField => x.value;
            case _ => throw new HibernateException("unable to disassemble objects besides EncryptedField");
        }
    }

    /**
     * Because the type is mutable, Hibernate keeps deepCopy snapshots to detect changes to a
     * field's value.
     */
    def isMutable() = true

    def deepCopy(value: AnyRef): AnyRef = {
        value match {
            case x: EncryptedField => new EncryptedField(x.value)
            case _ => null
        }
    }

    /**
     * An EncryptedField is bound as BINARY cipher text; null or any other object binds SQL null
     * through the STRING type.
     */
    def nullSafeSet(st: PreparedStatement, value: AnyRef, index: Int) {
        value match {
            case x: EncryptedField => StandardBasicTypes.BINARY.nullSafeSet(st, x.toCipherText, index)
            case _ => StandardBasicTypes.STRING.nullSafeSet(st, null, index)
        }
    }

    /**
     * Only the first column name is read, which matches the single column declared in sqlTypes.
     */
    def nullSafeGet(rs: ResultSet, names: Array[String], owner: AnyRef): AnyRef = {
        val fieldName = names(0)
        if (fieldName != null) {
            // The raw bytes from the column are handed unchanged to fromCipherText, which builds
            // the field.
            val cipherText:Array[Byte] = StandardBasicTypes.BINARY.nullSafeGet(rs, fieldName).asInstanceOf[Array[Byte]];
            EncryptedField.fromCipherText(cipherText);
        }
        else {
            null
        }
    }

    def hashCode(x: AnyRef): Int = x match {
            case f: EncryptedField => f.hashCode()
            case _ => throw new HibernateException("unable to determine hashCode for non-EncryptedField  type")
    }

    /**
     * Two EncryptedFields compare by value, and two nulls are equal. A null and a field are
     * unequal, and so are two non-EncryptedField objects, even the same one.
     */
    def equals(x: AnyRef, y: AnyRef): Boolean = {
        if (x != null && y != null && x.isInstanceOf[EncryptedField] && y.isInstanceOf[EncryptedField]) {
            val field1 = x.asInstanceOf[EncryptedField];
            val field2 = y.asInstanceOf[EncryptedField];

            val v1 = field1.value
            val v2 = field2.value

            // A null value equals only another null value, so a field holding null never equals
            // one holding "a".
            if(v1 == null) v2 == null else v1 == v2;
        }
        else {
            return x == null && y == null
        }
    }

    def returnedClass() = classOf[EncryptedField]

    /**
     * A single column, matching the BINARY type used in nullSafeSet.
     */
    def sqlTypes(): Array[Int] = Array(Types.VARBINARY)
}
