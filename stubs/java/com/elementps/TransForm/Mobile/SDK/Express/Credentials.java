// Stand-in for the Element Express SDK (no registry serves it): the merchant account a request is sent for.
package com.elementps.TransForm.Mobile.SDK.Express;

public class Credentials {

    private final String accountId;
    private final String accountToken;
    private final String acceptorId;

    public Credentials(String accountId, String accountToken, String acceptorId, String accountTokenType) {
        this.accountId = accountId;
        this.accountToken = accountToken;
        this.acceptorId = acceptorId;
    }
}
