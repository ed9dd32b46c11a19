/*
 * Records admin remarks about a user, tied to a target object, in a single admin_notes table whose
 * type column selects the note subclass. AdminNote.apply creates whichever subclass its type
 * parameter names and fills the shared fields, but does not save. The two subclass companions take
 * the user from the adjustment order's owner and use the order itself as the target.
 */
package com.meltatia.model.system_user

import javax.persistence._
import org.hibernate.annotations.{Columns, Type}
import com.meltatia.model.LObject
import com.meltatia.model.hibernate.{Crud, Polymorph}
import scala.beans.BeanProperty
import com.meltatia.model.user.User
import com.meltatia.model.invoice.AdjustmentOrder
import com.meltatia.model.LObjectExtended

@Entity
@Table(name = "admin_notes")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue(value = "AdminNote")
class AdminNote extends LObjectExtended {
  @Lob
  @Column(name="remark")
  @BeanProperty
  var remark: String = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name="user_id")
  @BeanProperty
  var user: User = _

  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name="creator_admin_user_id")
  @BeanProperty
  var creatorAdminUser:AdminUser = _

  @Type(`type`="com.meltatia.model.hibernate.PolymorphUserType")
  @Columns(columns=Array(new Column(name="target_id"), new Column(name = "target_type")))
  @BeanProperty
  var target: Polymorph = _
}

object AdminNote extends Crud[AdminNote]{
  def apply[T <: AdminNote](remark:String, user:User, admin:AdminUser, target:LObject)(implicit m:Manifest[T]) = {
    // m.erasure is T's runtime class, so AdminNote[LiquidationOverrideNote] creates a
    // LiquidationOverrideNote stored with discriminator "LiquidationOverrideNote"; the subclass
    // needs a no-argument constructor for newInstance.
    val instance = m.erasure.newInstance.asInstanceOf[AdminNote]
    
    instance.remark = remark
    instance.user = user
    instance.creatorAdminUser = admin
    instance.target = Polymorph.toPolymorph(target)
    // The cast back to T holds because the instance was built from T's own class.
    instance.asInstanceOf[T]
  }
}

@Entity
@DiscriminatorValue(value = "LiquidationOverrideNote")
class LiquidationOverrideNote extends AdminNote {

}

object LiquidationOverrideNote extends Crud[LiquidationOverrideNote] {
  /**
   * The order's owner is converted with toInstance[User], and the order is passed as the target,
   * so it lands in target_id and target_type.
   */
  def apply(remark:String, order:AdjustmentOrder, admin:AdminUser) = AdminNote[LiquidationOverrideNote](remark, order.owner.toInstance[User], admin, order)  
}

@Entity
@DiscriminatorValue(value = "AdjustmentOrderNote")
class AdjustmentOrderNote extends AdminNote {

}

object AdjustmentOrderNote extends Crud[AdjustmentOrderNote] {
  def apply(remark:String, order:AdjustmentOrder, admin:AdminUser) = AdminNote[AdjustmentOrderNote](remark, order.owner.toInstance[User], admin, order)  
  
}
