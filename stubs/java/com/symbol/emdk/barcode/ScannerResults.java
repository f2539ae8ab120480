// Stand-in for the scanner SDK's ScannerResults.
package com.symbol.emdk.barcode;

public enum ScannerResults { SUCCESS }
