/*
 * Carries the result of one payment transaction as plain strings: identifiers, status, amounts,
 * timestamps, network trace values and a token, plus optional response fields for each brand.
 * Values go in through constructors and setters and come out through getters; nothing here
 * validates or parses them. Constructors chain down to the no-arg one, so general fields that are
 * not passed in stay "" and captureStatus stays -1. transactionType and the brand-specific fields
 * stay null until something assigns them.
 */
package com.talrero.parafaithhlibrary.payment;

import java.io.Serializable;

/**
 * Class holding the Payment Details.
 */
public class PaymentDetails implements Serializable {
    /**
     * These fields are package-private, so other classes in this package can read and write them
     * directly without the getters.
     */
    String invoiceNumber;
    String referenceNumber;
    String transactionStatus;
    String approvalNumber;
    String cardType;
    String transactionType;
    String paymentType;
    String trxAmount;
    String trxCurrencyCode;
    String authAmount;
    String responseCode;
    String trxLocalDateTime;
    String trxTransmissionDateTime;
    String STAN;
    String authID;
    String authNetworkID;
    String token;
    /**
     * Only the 18-argument constructor changes this flag from false.
     */
    boolean isSecurityKeyUpdateRequired = false;

    /**
     * Status strings that callers can compare with getTransactionStatus(); nothing in this class
     * assigns them.
     */
    public static final String AUTH_STATUS_APPROVED = "Approved";
    public static final String AUTH_STATUS_PARTIALLY_APPROVED = "Partially Approved";

    /**
     * Brand-specific response fields stay null until the matching set...CardInfo method or setter
     * runs; the disc* group is filled in this class only by setDiscoverCardInfo.
     */
    String aci; //VISA
    String banknetData; //MasterCard
    String cardLevelResult; //VISA
    String transID; //VISA
    String amExPOSData;  //AMEX
    String amExTranID;   //AMEX
    String discProcCode;
    String discPOSEntry;
    String discRespCode;
    String discPOSData;
    String discTransQualifier;
    String discNRID;

    /**
     * Values for captureStatus; the -1 default from the no-arg constructor is neither of them.
     */
    public static final int CAPTURE_STATUS_SWIPED = 1;
    public static final int CAPTURE_STATUS_KEYED = 0;
    int captureStatus;
    String cardExpDate;

    /**
     * transactionType and all brand-specific fields are left null here; every other String starts
     * as "".
     */
    public PaymentDetails(){

        invoiceNumber = "";
        referenceNumber = "";
        transactionStatus = "";
        approvalNumber = "";
        cardType = "";
        paymentType = "";
        trxAmount = "";
        trxCurrencyCode = "";
        authAmount = "";
        responseCode = "";
        trxLocalDateTime = "";
        trxTransmissionDateTime = "";
        STAN = "";
        authID = "";
        authNetworkID = "";
        token = "";
        captureStatus = -1;
        cardExpDate = "";
    }

    /**
     * Fills only the three identifiers; every other default from the no-arg constructor remains.
     */
    public PaymentDetails(String invoiceNumber, String referenceNumber, String transactionStatus){
        this();

        this.invoiceNumber = invoiceNumber;
        this.referenceNumber = referenceNumber;
        this.transactionStatus = transactionStatus;
    }

    public PaymentDetails(String invoiceNumber, String referenceNumber, String transactionStatus,
                   String approvalNumber, String cardType, String transactionType, String paymentType,
                   int captureStatus, String trxAmount, String authAmount,
                   String trxLocalDateTime){
        // trxCurrencyCode, responseCode, STAN, token, cardExpDate and the other fields not listed
        // keep their "" defaults.
        this(invoiceNumber, referenceNumber, transactionStatus);

        this.approvalNumber = approvalNumber;
        this.cardType = cardType;
        this.transactionType = transactionType;
        this.paymentType = paymentType;
        this.captureStatus = captureStatus;
        this.trxAmount = trxAmount;
        this.authAmount = authAmount;
        this.trxLocalDateTime = trxLocalDateTime;
    }

    public PaymentDetails(String transactionType, String paymentType, String trxAmount, String trxCurrencyCode, String authAmount,
                   String refNumber, String transactionStatus, String responseCode, String trxLocalDateTime,
                   String trxTransmissionDateTime, String STAN, String authID, String authNetworkID,
                   String cardType, String token, int captureStatus, String cardExpDate, boolean isSecurityKeyUpdateRequired){
        // refNumber fills both invoiceNumber and referenceNumber, so getInvoiceNumber and
        // getReferenceNumber return the same value for objects built here, and approvalNumber
        // stays "".
        this(refNumber, refNumber, transactionStatus);

        this.transactionType = transactionType;
        this.paymentType = paymentType;
        this.trxAmount = trxAmount;
        this.trxCurrencyCode = trxCurrencyCode;
        this.authAmount = authAmount;
        this.responseCode = responseCode;
        this.trxLocalDateTime = trxLocalDateTime;
        this.trxTransmissionDateTime = trxTransmissionDateTime;
        this.STAN = STAN;
        this.authID = authID;
        this.authNetworkID = authNetworkID;
        this.cardType = cardType;
        this.token = token;
        this.captureStatus = captureStatus;
        this.cardExpDate = cardExpDate;
        this.isSecurityKeyUpdateRequired = isSecurityKeyUpdateRequired;
    }

    /**
     * Each set...CardInfo method writes only its own brand's fields and leaves the rest untouched,
     * so calling two of them on one object keeps both sets.
     */
    public void setVisaCardInfo(String aci, String cardLevelResult, String transID){
        this.aci = aci;
        this.cardLevelResult = cardLevelResult;
        this.transID = transID;
    }

    public void setMCCardInfo(String banknetData){
        this.banknetData = banknetData;
    }

    public void setAmexCardInfo(String amExPOSData, String amExTranID){
        this.amExPOSData = amExPOSData;
        this.amExTranID = amExTranID;
    }

    /**
     * Assigns all six disc* values in one call; unlike the two AMEX fields, they have no
     * individual setters.
     */
    public void setDiscoverCardInfo(String discProcCode, String discPOSEntry, String discRespCode,
                                    String discPOSData, String discTransQualifier, String discNRID){

        this.discProcCode = discProcCode;
        this.discPOSEntry = discPOSEntry;
        this.discRespCode = discRespCode;
        this.discPOSData = discPOSData;
        this.discTransQualifier = discTransQualifier;
        this.discNRID = discNRID;
    }

    public String getBanknetData() {
        return banknetData;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    public String getApprovalNumber() {
        return approvalNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getTrxAmount() {
        return trxAmount;
    }

    public String getTrxCurrencyCode() {
        return trxCurrencyCode;
    }

    public String getAuthAmount() {
        return authAmount;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getTrxLocalDateTime() {
        return trxLocalDateTime;
    }

    public String getTrxTransmissionDateTime() {
        return trxTransmissionDateTime;
    }

    public String getSTAN() {
        return STAN;
    }

    public String getAuthID() {
        return authID;
    }

    public String getAuthNetworkID() {
        return authNetworkID;
    }

    public String getToken() {
        return token;
    }

    public boolean isSecurityKeyUpdateRequired() {
        return isSecurityKeyUpdateRequired;
    }

    public String getAci() {
        return aci;
    }

    public String getCardLevelResult() {
        return cardLevelResult;
    }

    public String getTransID() {
        return transID;
    }

    public String getAmExPOSData() {
        return amExPOSData;
    }

    /**
     * Only the AMEX pair has individual setters, so one of those values can be replaced without
     * calling setAmexCardInfo again.
     */
    public void setAmExPOSData(String amExPOSData) {
        this.amExPOSData = amExPOSData;
    }

    public String getAmExTranID() {
        return amExTranID;
    }

    public void setAmExTranID(String amExTranID) {
        this.amExTranID = amExTranID;
    }

    public String getDiscProcCode() {
        return discProcCode;
    }

    public String getDiscPOSEntry() {
        return discPOSEntry;
    }

    public String getDiscRespCode() {
        return discRespCode;
    }

    public String getDiscPOSData() {
        return discPOSData;
    }

    public String getDiscTransQualifier() {
        return discTransQualifier;
    }

    public String getDiscNRID() {
        return discNRID;
    }

    /**
     * Returns CAPTURE_STATUS_SWIPED, CAPTURE_STATUS_KEYED, -1 when no capture status was given, or
     * whatever int a constructor received.
     */
    public int getCaptureStatus() {
        return captureStatus;
    }

    public String getCardExpDate() {
        return cardExpDate;
    }
}
