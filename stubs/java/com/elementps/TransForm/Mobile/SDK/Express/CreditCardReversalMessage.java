// Stand-in for the Element Express SDK (no registry serves it): a request that reverses an earlier sale.
package com.elementps.TransForm.Mobile.SDK.Express;

public class CreditCardReversalMessage extends ExpressRequestMessage {

    public CreditCardReversalMessage(Credentials credentials, Application application) {
        super(credentials, application);
    }
}
