package com.elementps.TransForm.Mobile.SDK.Express;

/**
 * Stand-in for the Element Express mobile SDK (not served by any registry): the merchant account
 * a request is sent for.
 */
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
