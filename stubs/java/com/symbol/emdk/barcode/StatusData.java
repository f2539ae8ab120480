// Stand-in for the scanner SDK's StatusData.
package com.symbol.emdk.barcode;

public class StatusData {

    public enum ScannerStates { IDLE, WAITING, SCANNING, DISABLED, ERROR }

    private final ScannerStates state;

    StatusData(ScannerStates state) {
        this.state = state;
    }

    public ScannerStates getState() {
        return state;
    }
}
