/*
 * Maps organization-side account kinds to the simple names of their entity classes, and every
 * constant reports TransPodAccount as its polymorphic type. Unlike AccountType, it has no lookup
 * from string back to constant.
 */
package com.meltatia.model.enums;

import com.meltatia.model.account.BankTransPodAccount;
import com.meltatia.model.account.BrokerageBuyAccount;
import com.meltatia.model.account.BrokerageSellAccount;
import com.meltatia.model.account.BuyOrganizationAccount;
import com.meltatia.model.account.CashTransPodAccount;
import com.meltatia.model.account.CashWithdrawalTransPodAccount;
import com.meltatia.model.account.DealerBuyAccount;
import com.meltatia.model.account.DealerSellAccount;
import com.meltatia.model.account.DebtTransPodAccount;
import com.meltatia.model.account.InAccount;
import com.meltatia.model.account.MarketAccount;
import com.meltatia.model.account.SellOrganizationAccount;
import com.meltatia.model.account.TreasuryOrganizationAccount;
import com.meltatia.model.account.WriteOffTransPodAccount;
import com.meltatia.model.account.WriteOnTransPodAccount;

public enum OrganizationAccountType {

    /**
     * Constant names overlap AccountType but may point to other classes: bank here is
     * BankTransPodAccount, while AccountType.bank is BankAccount. Some classes appear in both
     * enums under different names, such as SellOrganizationAccount, which is sell here and
     * sellOrganization there.
     */
    bank(BankTransPodAccount.class.getSimpleName()),
    brokerageBuy(BrokerageBuyAccount.class.getSimpleName()),
    brokerageSell(BrokerageSellAccount.class.getSimpleName()),
    buy(BuyOrganizationAccount.class.getSimpleName()),
    cash(CashTransPodAccount.class.getSimpleName()),
    cashWithdrawal(CashWithdrawalTransPodAccount.class.getSimpleName()),
    dealerBuy(DealerBuyAccount.class.getSimpleName()),
    dealerSell(DealerSellAccount.class.getSimpleName()),
    debt(DebtTransPodAccount.class.getSimpleName()),
    in(InAccount.class.getSimpleName()),
    market(MarketAccount.class.getSimpleName()),
    sell(SellOrganizationAccount.class.getSimpleName()),
    treasury(TreasuryOrganizationAccount.class.getSimpleName()),
    writeOn(WriteOnTransPodAccount.class.getSimpleName()),
    writeOff(WriteOffTransPodAccount.class.getSimpleName());

    /**
     * Comes from getSimpleName, so renaming an entity class changes this value.
     */
    public final String entityType;

    OrganizationAccountType(String entityType) {
        this.entityType = entityType;
    }

    /**
     * The same for every constant, so it cannot tell account kinds apart.
     */
    public final String getPolymorphObjectType() {
        return "TransPodAccount";
    }
}
