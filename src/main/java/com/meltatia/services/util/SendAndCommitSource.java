package com.meltatia.services.util;

import com.meltatia.config.CoreConfig;

/**
 * The SendAndCommit transaction of the First Data E4 gateway, with the fields that
 * services/paymentcards/FirstDataE4Request writes: ExactID, Password, Card_Number,
 * CardHoldersName, DollarAmount, Expiry_Date, Reference_No, Transaction_Type and ZipCode.
 * As in FirstDataE4Request, the gateway id and password come from the settings and the
 * transaction type is a purchase ("00"); the other fields start empty.
 */
public class SendAndCommitSource {

    private String exactId = CoreConfig.firstDataE4ExactId();
    private String password = CoreConfig.firstDataE4Password();
    private String cardNumber = "";
    private String cardHoldersName = "";
    private String dollarAmount = "";
    // Two-digit month followed by two-digit year, e.g. "0113" for January 2013.
    private String expiryDate = "";
    private String referenceNo = "";
    private String transactionType = "00";
    private String zipCode = "";

    public SendAndCommitSource() {
    }

    public String getExactId() { return exactId; }

    public String getPassword() { return password; }

    public String getCardNumber() { return cardNumber; }

    public String getCardHoldersName() { return cardHoldersName; }

    public String getDollarAmount() { return dollarAmount; }

    public String getExpiryDate() { return expiryDate; }

    public String getReferenceNo() { return referenceNo; }

    public String getTransactionType() { return transactionType; }

    public String getZipCode() { return zipCode; }
}
