// Stand-in for the Element Express SDK (no registry serves it): a credit card sale request.
package com.elementps.TransForm.Mobile.SDK.Express;

public class CreditCardSaleMessage extends ExpressRequestMessage {

    public CreditCardSaleMessage(Credentials credentials, Application application) {
        super(credentials, application);
    }
}
