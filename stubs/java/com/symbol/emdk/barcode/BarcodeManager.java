// Stand-in for the scanner SDK's BarcodeManager: gives the one internal imager of the device.
package com.symbol.emdk.barcode;

public class BarcodeManager {

    public enum DeviceIdentifier { INTERNAL_IMAGER1 }

    public enum ConnectionState { CONNECTED, DISCONNECTED }

    public interface ScannerConnectionListener {
        void onConnectionChange(ScannerInfo scannerInfo, ConnectionState connectionState);
    }

    // The one imager stays connected, so no connection listener is ever called.
    public void addConnectionListener(ScannerConnectionListener listener) {
    }

    public void removeConnectionListener(ScannerConnectionListener listener) {
    }

    public Scanner getDevice(DeviceIdentifier deviceIdentifier) {
        return Scanner.internalImager();
    }
}
