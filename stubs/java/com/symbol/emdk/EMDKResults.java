// Stand-in for the scanner SDK's EMDKResults (the SDK is not served by any registry).
package com.symbol.emdk;

public class EMDKResults {

    public enum STATUS_CODE { SUCCESS }

    public STATUS_CODE statusCode;

    private final String extendedStatusMessage;

    EMDKResults(STATUS_CODE statusCode, String extendedStatusMessage) {
        this.statusCode = statusCode;
        this.extendedStatusMessage = extendedStatusMessage;
    }

    public String getExtendedStatusMessage() {
        return extendedStatusMessage;
    }
}
