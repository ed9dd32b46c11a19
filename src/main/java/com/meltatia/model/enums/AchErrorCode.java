/*
 * Lists ACH return codes, each with a group from AchErrorClassification and a readable message;
 * the constant name is the code itself.
 */
package com.meltatia.model.enums;

public enum AchErrorCode {
    /**
     * Declared grouped by classification rather than by number, so ordinal() and values() order do
     * not follow the codes: R09 comes second, before R02.
     */
    R01(AchErrorClassification.NSF, "Insufficient Funds"),
    R09(AchErrorClassification.NSF, "Uncollected Funds"),
    R02(AchErrorClassification.ABA, "Account Closed"),
    R03(AchErrorClassification.ABA, "No account/Unable to locate"),
    R04(AchErrorClassification.ABA, "Invalid account number"),
    R12(AchErrorClassification.ABA, "Branch Sold"),
    R13(AchErrorClassification.ABA, "RDFI not qualified"),
    R20(AchErrorClassification.ABA, "Non-transaction account"),
    R28(AchErrorClassification.ABA, "check digit error"),
    R29(AchErrorClassification.ABA, "Corp customer/not authorized"),
    R07(AchErrorClassification.FATAL, "Authorization Revoked"),
    R08(AchErrorClassification.FATAL, "Payment Stopped"),
    R10(AchErrorClassification.FATAL, "Not Authorized"),
    R15(AchErrorClassification.FATAL, "Beneficiary Deceased"),
    R16(AchErrorClassification.FATAL, "Account Frozen");

    /**
     * Sets the group: NSF for R01 and R09, ABA for eight codes, and FATAL for the other five.
     */
    private AchErrorClassification classification;
    private String message;

    AchErrorCode(AchErrorClassification classification, String message) {
        this.classification = classification;
        this.message = message;
    }

    public AchErrorClassification getClassification() {
        return classification;
    }

    public String getMessage() {
        return message;
    }
}
