/*
 * Card brands, each carrying a dotted resource name under fund_source.credit_card; Unknown has its
 * own key.
 */
package com.meltatia.model.enums;

public enum PaymentCardType {
    Unknown("fund_source.credit_card.unknown"),
    Visa("fund_source.credit_card.visa"),
    MasterCard("fund_source.credit_card.mc"),
    AmericanExpress("fund_source.credit_card.amex");

    private String resourceName;

    PaymentCardType(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }
}
