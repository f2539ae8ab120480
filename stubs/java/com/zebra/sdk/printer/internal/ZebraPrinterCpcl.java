// Stand-in for the printer SDK's CPCL printer: reads the stand-in printer's status and sends
// images as a CPCL EG (expanded graphics) command, one bit a pixel, dark pixels set.
package com.zebra.sdk.printer.internal;

import android.graphics.Color;

import com.zebra.sdk.comm.BluetoothConnectionInsecure;
import com.zebra.sdk.comm.BluetoothPrinterDevice;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.ZebraPrinter;

public class ZebraPrinterCpcl implements ZebraPrinter {

    private final Connection connection;

    public ZebraPrinterCpcl(Connection connection) {
        this.connection = connection;
    }

    @Override
    public PrinterStatus getCurrentStatus() throws ConnectionException {
        // This stub casts the connection to the Bluetooth kind and copies the printer's fields
        // without sending anything, so any other Connection type throws ClassCastException; the
        // real SDK queries the printer over whichever connection it holds.
        BluetoothPrinterDevice printer = ((BluetoothConnectionInsecure) connection).getPrinter();
        PrinterStatus status = new PrinterStatus();
        status.isReadyToPrint = printer.readyToPrint;
        status.isPaused = printer.paused;
        status.isHeadOpen = printer.headOpen;
        status.isPaperOut = printer.paperOut;
        return status;
    }

    @Override
    public void printImage(ZebraImageAndroid image, int x, int y, int width, int height, boolean insideFormat)
            throws ConnectionException {
        int widthInBytes = (width + 7) / 8;
        StringBuilder command = new StringBuilder();
        if (!insideFormat) {
            command.append("! 0 200 200 ").append(height).append(" 1\r\n");
        }
        command.append("EG ").append(widthInBytes).append(' ').append(height).append(' ')
                .append(x).append(' ').append(y).append(' ');
        for (int row = 0; row < height; row++) {
            for (int byteIndex = 0; byteIndex < widthInBytes; byteIndex++) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int column = byteIndex * 8 + bit;
                    if (column < width && isDark(image.getPixel(column, row))) {
                        bits |= 0x80 >> bit;
                    }
                }
                command.append(String.format("%02X", bits));
            }
        }
        command.append("\r\n");
        if (!insideFormat) {
            command.append("PRINT\r\n");
        }
        connection.write(command.toString().getBytes());
    }

    private static boolean isDark(int pixel) {
        return Color.alpha(pixel) > 127
                && (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) < 3 * 128;
    }
}
