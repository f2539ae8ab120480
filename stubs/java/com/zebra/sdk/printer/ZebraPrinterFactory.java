// Stand-in for the printer SDK's ZebraPrinterFactory: the stand-in printers speak CPCL.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.printer.internal.ZebraPrinterCpcl;

public class ZebraPrinterFactory {
    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        return new ZebraPrinterCpcl(connection);
    }
}
