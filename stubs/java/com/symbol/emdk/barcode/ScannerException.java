// Stand-in for the scanner SDK's ScannerException.
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {
    private static final long serialVersionUID = 1L;
    public ScannerException(String message) {
        super(message);
    }
}
