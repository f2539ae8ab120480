package com.elementps.TransForm.Mobile.SDK.Express;

/**
 * Stand-in for the Element Express mobile SDK (not served by any registry): a credit card sale
 * request.
 */
public class CreditCardSaleMessage extends ExpressRequestMessage {

    public CreditCardSaleMessage(Credentials credentials, Application application) {
        super(credentials, application);
    }
}
