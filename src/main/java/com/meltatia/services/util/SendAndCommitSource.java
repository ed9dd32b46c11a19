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
    public void setExactId(String exactId) { this.exactId = exactId; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }

    public String getCardHoldersName() { return cardHoldersName; }
    public void setCardHoldersName(String cardHoldersName) { this.cardHoldersName = cardHoldersName; }

    public String getDollarAmount() { return dollarAmount; }
    public void setDollarAmount(String dollarAmount) { this.dollarAmount = dollarAmount; }

    public String getExpiryDate() { return expiryDate; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }

    public String getReferenceNo() { return referenceNo; }
    public void setReferenceNo(String referenceNo) { this.referenceNo = referenceNo; }

    public String getTransactionType() { return transactionType; }
    public void setTransactionType(String transactionType) { this.transactionType = transactionType; }

    public String getZipCode() { return zipCode; }
    public void setZipCode(String zipCode) { this.zipCode = zipCode; }
}
