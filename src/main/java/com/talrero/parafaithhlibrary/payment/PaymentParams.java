/*
 * Carries one payment request (invoice, amount, login, application version, machine id and card
 * details) from a caller to a gateway. Fields are set only in the constructor and read through
 * getters; there are no setters.
 */
package com.talrero.parafaithhlibrary.payment;

/**
 * The request a caller hands to a payment gateway: what is paid, by whom, from which machine, and
 * the card details read for it.
 */
public class PaymentParams {
    private String invoiceNumber;
    /**
     * Kept as the text given; nothing here parses or checks it.
     */
    private String trxAmount;
    private String loginId;
    private String applicationVersion;
    private String machineId;
    /**
     * Held as the reference passed in, so later changes to that PaymentCardDetails object show
     * through getPaymentCardDetails.
     */
    private PaymentCardDetails paymentCardDetails;

    public PaymentParams(String invoiceNumber, String trxAmount, String loginId, String applicationVersion,
                         String machineId, PaymentCardDetails paymentCardDetails){
        this.invoiceNumber = invoiceNumber;
        this.trxAmount = trxAmount;
        this.loginId = loginId;
        this.applicationVersion = applicationVersion;
        this.machineId = machineId;
        this.paymentCardDetails = paymentCardDetails;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getTrxAmount() {
        return trxAmount;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public String getMachineId() {
        return machineId;
    }

    public PaymentCardDetails getPaymentCardDetails() {
        return paymentCardDetails;
    }
}
