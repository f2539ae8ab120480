// Stand-in for the printer SDK's insecure Bluetooth connection: connects to the stand-in printer
// with the given MAC address, and refuses to open when no such printer is in range or another
// connection holds it.
package com.zebra.sdk.comm;

public class BluetoothConnectionInsecure implements Connection {

    private final String macAddress;
    private BluetoothPrinterDevice printer;

    public BluetoothConnectionInsecure(String macAddress) {
        this.macAddress = macAddress;
    }

    @Override
    public void open() throws ConnectionException {
        BluetoothPrinterDevice found = BluetoothPrinterDevice.find(macAddress);
        if (found == null || !found.connect(this)) {
            throw new ConnectionException("Could not connect to device: " + macAddress);
        }
        printer = found;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (printer == null) {
            throw new ConnectionException("The connection is not open");
        }
        printer.receive(data);
    }

    @Override
    public void close() throws ConnectionException {
        if (printer != null) {
            printer.disconnect(this);
        }
        printer = null;
    }

    public BluetoothPrinterDevice getPrinter() throws ConnectionException {
        if (printer == null) {
            throw new ConnectionException("The connection is not open");
        }
        return printer;
    }
}
