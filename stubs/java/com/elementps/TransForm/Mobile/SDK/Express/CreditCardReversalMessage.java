package com.elementps.TransForm.Mobile.SDK.Express;

/**
 * Stand-in for the Element Express mobile SDK (not served by any registry): a request that
 * reverses an earlier sale (found by its reference number).
 */
public class CreditCardReversalMessage extends ExpressRequestMessage {

    public CreditCardReversalMessage(Credentials credentials, Application application) {
        super(credentials, application);
    }
}
