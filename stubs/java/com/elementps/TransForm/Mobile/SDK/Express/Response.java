// Stand-in for the Element Express SDK (no registry serves it): the processor's reply to a request.
package com.elementps.TransForm.Mobile.SDK.Express;

public class Response {

    public enum Code {
        Approved(0), Decline(20), CommunicationError(1001), HostError(1002);

        private final int value;

        Code(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Code expressResponseCode;
    private final String expressResponseMessage;
    private final Transaction transaction;
    private final Card card;
    private final String expressTransactionDate;
    private final String expressTransactionTime;

    Response(Code expressResponseCode, String expressResponseMessage, Transaction transaction, Card card,
             String expressTransactionDate, String expressTransactionTime) {
        this.expressResponseCode = expressResponseCode;
        this.expressResponseMessage = expressResponseMessage;
        this.transaction = transaction;
        this.card = card;
        this.expressTransactionDate = expressTransactionDate;
        this.expressTransactionTime = expressTransactionTime;
    }

    public Code getExpressResponseCode() {
        return expressResponseCode;
    }

    public String getExpressResponseMessage() {
        return expressResponseMessage;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public Card getCard() {
        return card;
    }

    public String getExpressTransactionDate() {
        return expressTransactionDate;
    }

    public String getExpressTransactionTime() {
        return expressTransactionTime;
    }
}
