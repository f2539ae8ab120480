// Stand-in for the scanner SDK's BarcodeManager: gives the one internal imager of the device.
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public class BarcodeManager {

    public enum DeviceIdentifier { INTERNAL_IMAGER1 }

    public enum ConnectionState { CONNECTED, DISCONNECTED }

    public interface ScannerConnectionListener {
        void onConnectionChange(ScannerInfo scannerInfo, ConnectionState connectionState);
    }

    private final List<ScannerConnectionListener> connectionListeners = new ArrayList<ScannerConnectionListener>();

    public void addConnectionListener(ScannerConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(ScannerConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public Scanner getDevice(DeviceIdentifier deviceIdentifier) {
        return Scanner.internalImager();
    }
}
