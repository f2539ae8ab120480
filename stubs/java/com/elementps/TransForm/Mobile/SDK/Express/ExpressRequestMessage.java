// Stand-in for the Element Express SDK (no registry serves it): what the sale and reversal messages have in common.
package com.elementps.TransForm.Mobile.SDK.Express;

public abstract class ExpressRequestMessage {

    private final Credentials credentials;
    private final Application application;
    private Transaction transaction;
    private Terminal terminal;
    private Card card;

    protected ExpressRequestMessage(Credentials credentials, Application application) {
        this.credentials = credentials;
        this.application = application;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public void setTerminal(Terminal terminal) {
        this.terminal = terminal;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    Transaction getTransaction() {
        return transaction;
    }

    Card getCard() {
        return card;
    }
}
