package com.talrero.parafaithhlibrary.framework;

import android.content.Context;

/**
 * The card processor's SOAP service (used by MercuryPaymentGateway) instead of the back office.
 * Its address is settings slot 145: the service URL, or a "host[:port]/path" that is reached over
 * https when secure is true, else over plain http.
 */
public class MercuryServer extends Server {

    public static final int MERCURY_SERVICE_ADDRESS = 145;

    private String serviceAddress;

    public MercuryServer(Context context, int timeout, boolean secure, int retries) {
        super(context, timeout, retries);
        this.secure = secure;
        try {
            this.serviceAddress = new PreferencesHandler(context).getSharedPreferenceValue(MERCURY_SERVICE_ADDRESS);
        } catch (PreferencesHandler.SavePreferencesException e) {
            this.serviceAddress = "";
        }
    }

    /** The processor has a single service, whatever the back-office service name. */
    @Override
    public String getSoapAddress(String service) {
        return serviceAddress;
    }

    @Override
    public String getTransactionSEUrl(String soapAddress) {
        return soapAddress.contains("://") ? soapAddress : super.getTransactionSEUrl(soapAddress);
    }
}
