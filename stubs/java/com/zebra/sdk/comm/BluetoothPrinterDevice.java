// Stand-in for a Bluetooth receipt printer, a device that can't be had here: printers are known by
// their MAC address, take one connection at a time, keep every byte written to them, and carry a
// status that a test can set.
package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class BluetoothPrinterDevice {

    private static final Map<String, BluetoothPrinterDevice> inRange = new HashMap<String, BluetoothPrinterDevice>();

    public boolean readyToPrint = true;
    public boolean paused;
    public boolean headOpen;
    public boolean paperOut;

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private Connection connectedBy;

    /** Switches a printer on within range of the handheld. */
    public static synchronized BluetoothPrinterDevice switchOn(String macAddress) {
        BluetoothPrinterDevice printer = new BluetoothPrinterDevice();
        inRange.put(macAddress, printer);
        return printer;
    }

    public static synchronized void switchOff(String macAddress) {
        inRange.remove(macAddress);
    }

    static synchronized BluetoothPrinterDevice find(String macAddress) {
        return inRange.get(macAddress);
    }

    /** A printer takes one connection at a time: another is refused until that one closes. */
    synchronized boolean connect(Connection connection) {
        if (connectedBy != null && connectedBy != connection) {
            return false;
        }
        connectedBy = connection;
        return true;
    }

    synchronized void disconnect(Connection connection) {
        if (connectedBy == connection) {
            connectedBy = null;
        }
    }

    synchronized void receive(byte[] data) {
        received.write(data, 0, data.length);
    }

    /** Everything the printer has been sent, as text. */
    public synchronized String received() {
        return new String(received.toByteArray());
    }
}
