// Stand-in for the printer SDK's ZebraPrinter.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

/**
 * Declares only two of the SDK interface's many methods.
 */
public interface ZebraPrinter {
    PrinterStatus getCurrentStatus() throws ConnectionException;
    void printImage(ZebraImageAndroid image, int x, int y, int width, int height, boolean insideFormat)
            throws ConnectionException;
}
