// Stand-in for the printer SDK's ZebraPrinterLanguageUnknownException.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
    private static final long serialVersionUID = 1L;
    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
