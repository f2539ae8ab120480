package com.talrero.parafaithhlibrary.framework;

import android.content.Context;

/**
 * Where a web service call goes: the back-office host ("ip" or "ip:port", port 80 when none is
 * given), how long a call may take and how many times it is tried. Server(Context) takes the host
 * from settings slot 2.
 */
public class Server {

    /** Path of the SOAP web service on the back-office host. */
    public static final String WEB_SERVICE = "service";

    private Context context;
    private String ipAddress;
    protected boolean secure;
    private int timeout = 30000;
    private int retries = 1;

    public Server(Context context) {
        this.context = context;
        try {
            this.ipAddress = new PreferencesHandler(context).getSharedPreferenceValue(2);
        } catch (PreferencesHandler.SavePreferencesException e) {
            this.ipAddress = "";
        }
    }

    public Server(Context context, int timeout, int retries) {
        this(context);
        this.timeout = timeout;
        this.retries = retries;
    }

    public Server(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /** A host reached over https when secure is true, else over plain http. */
    public Server(String host, boolean secure) {
        this.ipAddress = host;
        this.secure = secure;
    }

    public Context getContext() {
        return context;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getTimeout() {
        return timeout;
    }

    /** How many times a call is tried before it fails. */
    public int getRetries() {
        return retries;
    }

    /** The address of a service or file on this host, e.g. "10.0.0.5/imageUpload". */
    public String getSoapAddress(String service) {
        return ipAddress + "/" + service;
    }

    /** The URL a request to the given address is sent to. */
    public String getTransactionSEUrl(String soapAddress) {
        return (secure ? "https://" : "http://") + soapAddress;
    }
}
