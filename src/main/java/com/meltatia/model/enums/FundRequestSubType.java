/*
 * Maps each fund request subtype to the fundRequestType string of its parent kind; several
 * subtypes share a parent, as both Ach entries map to AchFundRequest.
 */
package com.meltatia.model.enums;

public enum FundRequestSubType {
    AchDeposit("AchFundRequest"),
    AchWithdrawal("AchFundRequest"),
    CreditCardDeposit("CreditCardFundRequest"),
    CreditCardWithdrawal("CreditCardFundRequest"),
    CashCreditAdjustment("CashAccountFundRequest"),
    CashDebitAdjustment("CashAccountFundRequest"),
    CashIpoReservation("CashAccountFundRequest"),
    CashSharesBuy("CashAccountFundRequest"),
    CashSharesSell("CashAccountFundRequest"),
    CashWithdrawal("CashAccountFundRequest"),
    DebtCredit("DebtAccountFundRequest"),
    DebtDebit("DebtAccountFundRequest");

    /**
     * Not unique, so this value alone cannot identify a subtype.
     */
    public final String fundRequestType;

    FundRequestSubType(String fundRequestType) {
        this.fundRequestType = fundRequestType;
    }
}
