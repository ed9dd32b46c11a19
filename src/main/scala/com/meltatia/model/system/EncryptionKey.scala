package com.meltatia.model.system

import com.meltatia.model.LObjectExtended
import com.meltatia.model.hibernate.Crud

import javax.persistence.{Entity,Table,Column}
import beans.BeanProperty

// This pattern - declaring an object with the same name/file as the class will get you
// a static Java class and you can put all your static methods there

@Entity
@Table(name="encryption_keys")
class EncryptionKey extends LObjectExtended {

    /**
     * BeanProperty generates Java-style getFilename/setFilename accessors for every field here;
     * each field starts null until loaded or set, so callers must handle null.
     */
    @BeanProperty
    @Column(name="filename")
    var filename:String = _

    @BeanProperty
    @Column(name="encrypted_key")
    var encryptedKey:String = _

    @BeanProperty
    @Column(name="digest")
    var digest:String = _

    @BeanProperty
    @Column(name="nonce")
    var nonce:String = _

    @BeanProperty
    @Column(name="encrypted_nonce")
    var encryptedNonce:String = _

    @BeanProperty
    @Column(name="notes")
    var notes:String = _
}

object EncryptionKey extends Crud[EncryptionKey]
