// Stand-in for the Element Express SDK (no registry serves it): the application that sends a request.
package com.elementps.TransForm.Mobile.SDK.Express;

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
