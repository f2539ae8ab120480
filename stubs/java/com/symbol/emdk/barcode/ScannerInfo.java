// Stand-in for the scanner SDK's ScannerInfo (only passed to the connection listener).
package com.symbol.emdk.barcode;

public class ScannerInfo {
}
