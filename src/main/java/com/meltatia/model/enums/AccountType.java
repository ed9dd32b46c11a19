/*
 * Maps each account kind to the simple name of its entity class, used as an entity type string,
 * and resolves such a string back to its constant. Matching is exact and case-sensitive, so
 * fromString("CashAccount") returns cash. Every constant reports Account as its polymorphic object
 * type.
 */
package com.meltatia.model.enums;

import com.meltatia.model.account.BankAccount;
import com.meltatia.model.account.BankTransPodAccount;
import com.meltatia.model.account.BrokerageAccount;
import com.meltatia.model.account.BrokerageBuyAccount;
import com.meltatia.model.account.BrokerageSellAccount;
import com.meltatia.model.account.BuyAccount;
import com.meltatia.model.account.BuyOrganizationAccount;
import com.meltatia.model.account.CashAccount;
import com.meltatia.model.account.CashTransPodAccount;
import com.meltatia.model.account.CashWithdrawalAccount;
import com.meltatia.model.account.CreditCardAccount;
import com.meltatia.model.account.DealerBuyAccount;
import com.meltatia.model.account.DealerSellAccount;
import com.meltatia.model.account.DebtAccount;
import com.meltatia.model.account.SellAccount;
import com.meltatia.model.account.SellOrganizationAccount;
import com.meltatia.model.account.TreasuryOrganizationAccount;
import com.meltatia.model.account.WriteOffAccount;
import com.meltatia.model.account.WriteOffTransPodAccount;
import com.meltatia.model.account.WriteOnAccount;
import com.meltatia.model.account.WriteOnTransPodAccount;

public enum AccountType {

    bank(BankAccount.class.getSimpleName()),
    cash(CashAccount.class.getSimpleName()),
    creditCard(CreditCardAccount.class.getSimpleName()),
    cashWithdrawal(CashWithdrawalAccount.class.getSimpleName()),
    buy(BuyAccount.class.getSimpleName()),
    sell(SellAccount.class.getSimpleName()),
    debt(DebtAccount.class.getSimpleName()),
    writeOn(WriteOnAccount.class.getSimpleName()),
    writeOff(WriteOffAccount.class.getSimpleName()),
    sellOrganization(SellOrganizationAccount.class.getSimpleName()),
    buyOrganization(BuyOrganizationAccount.class.getSimpleName()),
    brokerageBuy(BrokerageBuyAccount.class.getSimpleName()),
    brokerageSell(BrokerageSellAccount.class.getSimpleName()),
    brokerage(BrokerageAccount.class.getSimpleName()),
    bankTransPod(BankTransPodAccount.class.getSimpleName()),
    writeOnTransPod(WriteOnTransPodAccount.class.getSimpleName()),
    writeOffTransPod(WriteOffTransPodAccount.class.getSimpleName()),
    dealerBuy(DealerBuyAccount.class.getSimpleName()),
    dealerSell(DealerSellAccount.class.getSimpleName()),
    cashTransPod(CashTransPodAccount.class.getSimpleName()),
    treasuryOrganization(TreasuryOrganizationAccount.class.getSimpleName());

    /**
     * Taken from getSimpleName, so renaming an entity class changes this string, and strings
     * produced before the rename no longer resolve.
     */
    public final String entityType;

    AccountType(String entityType) {
        this.entityType = entityType;
    }

    /**
     * Linear search over every constant in declaration order; the simple names are all distinct,
     * so at most one can match. A null or unmatched value reaches the exception, since
     * equals(null) is false.
     */
    public static AccountType fromString(String value) {
        for (AccountType accountType : AccountType.values()) {
            if (accountType.entityType.equals(value)) {
                return accountType;
            }
        }
        // Unchecked, so callers are not forced to handle an unknown entity type.
        throw new RuntimeException("unknown entityType, " + value);
    }

    /**
     * Final and the same for every constant, unlike entityType, which differs per constant.
     */
    public final String getPolymorphObjectType() {
        return "Account";
    }
}
