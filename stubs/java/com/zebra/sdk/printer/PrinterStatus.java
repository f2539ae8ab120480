// Stand-in for the printer SDK's PrinterStatus.
package com.zebra.sdk.printer;

public class PrinterStatus {
    public boolean isReadyToPrint;
    public boolean isPaused;
    public boolean isHeadOpen;
    public boolean isPaperOut;
}
