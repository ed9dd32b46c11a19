/*
 * Defines per-user alert records stored as one JPA single-table hierarchy in user_alerts, where
 * every subclass adds no fields and differs only by the string written to the type column. Each
 * entity has a companion object extending Crud typed to that class. Dismissing an alert sets its
 * flag, stamps updatedAt from TimeSource and saves the row at once.
 */
package com.meltatia.model.notices

import javax.persistence._
import com.meltatia.model.user.User
import com.meltatia.model.hibernate._
import com.meltatia.util.TimeSource

/**
 * The DiscriminatorValue strings below are what is stored in the type column, so renaming one
 * leaves existing rows with the old value unmatched.
 */
@Entity
@Table(name="user_alerts")
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type", discriminatorType = DiscriminatorType.STRING)
abstract class UserAlert extends Alert {
  @Column(name="override_shared_type") var overrideSharedTypes : String = _
  @Column(name="dismissed") var dismissed: Boolean = false
  /**
   * The flag, timestamp and save happen together, so one call both changes and persists the row.
   */
  override def dismiss(user:User) {
    this.dismissed=true
    this.updatedAt = TimeSource.newDateTime
    save
  }
  /**
   * Lazy fetch means the associated User is loaded only on first access.
   */
  @ManyToOne(fetch=FetchType.LAZY)
  @JoinColumn(name="user_id")
  var user: User = _
  /**
   * The comma-separated column is split without trimming: null gives Nil, "a,b" gives
   * List("a","b"), "a, b" keeps the leading space in " b", and an empty string gives List("").
   */
  def overrideSharedTypesList =
    if (overrideSharedTypes == null) Nil else overrideSharedTypes.split(",").toList

}

object UserAlert extends Crud[UserAlert] {}

@Entity
@DiscriminatorValue("SignupSuccessAlert")
class SignupSuccessAlert extends UserAlert

object SignupSuccessAlert extends Crud[SignupSuccessAlert] {}

@Entity
@DiscriminatorValue("PassiveWithdrawAlert")
class PassiveWithdrawAlert extends UserAlert
object PassiveWithdrawAlert extends Crud[PassiveWithdrawAlert] {}

@Entity
@DiscriminatorValue("ActiveWithdrawAlert")
class ActiveWithdrawAlert extends UserAlert
object ActiveWithdrawAlert extends Crud[ActiveWithdrawAlert] {}

@Entity
@DiscriminatorValue("ActiveReconfirmAlert")
class ActiveReconfirmAlert extends UserAlert
object ActiveReconfirmAlert extends Crud[ActiveReconfirmAlert] {}

@Entity
@DiscriminatorValue("ChangePasswordAlert")
class ChangePasswordAlert extends UserAlert
object ChangePasswordAlert extends Crud[ChangePasswordAlert] {}

@Entity
@DiscriminatorValue("ChangeEmailAlert")
class ChangeEmailAlert extends UserAlert
object ChangeEmailAlert extends Crud[ChangeEmailAlert] {}

@Entity
@DiscriminatorValue("DuplicateSsnAlert")
class DuplicateSsnAlert extends UserAlert
object DuplicateSsnAlert extends Crud[DuplicateSsnAlert] {}

@Entity
@DiscriminatorValue("IpoAchRejectedAlert")
class IpoAchRejectedAlert extends UserAlert
object IpoAchRejectedAlert extends Crud[IpoAchRejectedAlert] {}

@Entity
@DiscriminatorValue("ExperianFailed1Alert")
class ExperianFailed1Alert extends UserAlert
object ExperianFailed1Alert extends Crud[ExperianFailed1Alert] {}

@Entity
@DiscriminatorValue("TransferFundsRequestAlert")
class TransferFundsRequestAlert extends UserAlert
object TransferFundsRequestAlert extends Crud[TransferFundsRequestAlert] {}

@Entity
@DiscriminatorValue("FundDepositRequestAlert")
class FundDepositRequestAlert extends UserAlert
object FundDepositRequestAlert extends Crud[FundDepositRequestAlert] {}

@Entity
@DiscriminatorValue("CsopSignupSuccessAlert")
class CsopSignupSuccessAlert extends UserAlert
object CsopSignupSuccessAlert extends Crud[CsopSignupSuccessAlert] {}
