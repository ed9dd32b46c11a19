/*
 * Transaction labels, each carrying a deprecated flag, which is false for every constant.
 */
package com.meltatia.model.enums;

public enum TransactionMarker {
    /**
     * unknown is the first constant, with ordinal zero; valueOf and name() rely on these exact
     * spellings, so renaming a constant breaks lookups of the old name.
     */
    unknown(false),
    Adjustment(false),
    AdjustmentCustomerCashCredit(false),
    AdjustmentCustomerCashDebit(false),
    AdjustmentCustomerDebtCredit(false),
    AdjustmentCustomerDebtDebit(false),
    BatchedSharesFromBrokerToDealer(false),
    BatchedSharesFromBrokerToMarket(false),
    BrokerExchangeCashForSharesDealer(false),
    BrokerExhangeCashForSharesMarket(false),
    CancelBuyRefundCustomerCashAccount(false),
    CustomerCreditWriteOff(false),
    CustomerDebitReceived(false),
    CustomerMoneyToBroker(false),
    DwacSharesFromTreasury(false),
    FundBuyFromCustomerCashAccount(false),
    FundCustomerCashFromCustomerExternalAccount(false),
    FundCustomerCashFromIpoReservationRelease(false),
    OpenMarketSharesFromBrokerToCustomer(false),
    ReserveCustomerCashForWithdrawal(false),
    SaleProceedsFromBrokerToPlanHolding(false),
    SaleProceedsFromPlanHoldingSellToCustomer(false),
    SaleProceedsToCustomerCash(false),
    SharesFromCustomerBuyToCustomerSellAccount(false),
    SharesFromCustomerSellToPlanHoldingSellAccount(false),
    SharesFromPlanHoldingSellAccountToBroker(false),
    TreasurySharesFromOrgToCustomer(false),
    WithdrawalProceedsToCustomerBankViaAch(false),
    ReturnUnsoldSharesSegmentB(false),
    Loyal3FundsCommission(false);

    /**
     * True would mark a constant as deprecated; since every constant is false, filtering on this
     * flag removes none.
     */
    public final boolean deprecated;

    TransactionMarker(boolean deprecated) {
        this.deprecated = deprecated;
    }
}
