package com.elementps.TransForm.Mobile.SDK.Express;

/**
 * Stand-in for the Element Express mobile SDK (not served by any registry): the application that
 * sends a request.
 */
public class Application {

    private final String applicationId;
    private final String applicationName;
    private final String applicationVersion;

    public Application(String applicationId, String applicationName, String applicationVersion) {
        this.applicationId = applicationId;
        this.applicationName = applicationName;
        this.applicationVersion = applicationVersion;
    }
}
