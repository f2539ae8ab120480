// Stand-in for the scanner SDK's ScanDataCollection: the result of one scan.
package com.symbol.emdk.barcode;

import java.util.Collections;
import java.util.List;

public class ScanDataCollection {

    public static class ScanData {
        private final String data;

        ScanData(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }

    private final ScannerResults result;
    private final List<ScanData> scanData;

    ScanDataCollection(ScannerResults result, String data) {
        this.result = result;
        // Always one ScanData; the SDK's list can hold several from a multi-barcode read.
        this.scanData = Collections.singletonList(new ScanData(data));
    }

    public ScannerResults getResult() {
        return result;
    }

    public List<ScanData> getScanData() {
        return scanData;
    }
}
