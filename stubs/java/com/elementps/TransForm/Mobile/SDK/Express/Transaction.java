// Stand-in for the Element Express SDK (no registry serves it): the transaction part of a request and of a reply.
package com.elementps.TransForm.Mobile.SDK.Express;

import java.math.BigDecimal;

public class Transaction {

    public enum MarketCode { Retail }
    public enum ReversalType { System }

    private BigDecimal transactionAmount;
    private MarketCode marketCode;
    private String clerkNumber;
    private String referenceNumber;
    private String ticketNumber;
    private Express.BooleanType partialApprovedFlag;
    private Express.BooleanType duplicateCheckDisableFlag;
    private Express.BooleanType duplicateOverrideFlag;
    private ReversalType reversalType;
    private String transactionID;
    private String approvalNumber;
    private BigDecimal approvedAmount;

    public void setTransactionAmount(BigDecimal transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public void setMarketCode(MarketCode marketCode) {
        this.marketCode = marketCode;
    }

    public void setClerkNumber(String clerkNumber) {
        this.clerkNumber = clerkNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public void setPartialApprovedFlag(Express.BooleanType partialApprovedFlag) {
        this.partialApprovedFlag = partialApprovedFlag;
    }

    public void setDuplicateCheckDisableFlag(Express.BooleanType duplicateCheckDisableFlag) {
        this.duplicateCheckDisableFlag = duplicateCheckDisableFlag;
    }

    public void setDuplicateOverrideFlag(Express.BooleanType duplicateOverrideFlag) {
        this.duplicateOverrideFlag = duplicateOverrideFlag;
    }

    public void setReversalType(ReversalType reversalType) {
        this.reversalType = reversalType;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getApprovalNumber() {
        return approvalNumber;
    }

    public BigDecimal getApprovedAmount() {
        return approvedAmount;
    }

    BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    void setApprovalNumber(String approvalNumber) {
        this.approvalNumber = approvalNumber;
    }

    void setApprovedAmount(BigDecimal approvedAmount) {
        this.approvedAmount = approvedAmount;
    }
}
