/*
 * Base for barcode readers: subclasses start, stop and release the reader, report failures as
 * BarcodeReaderException, and share barcodeReadStatus.
 */
package com.talrero.parafaithhlibrary.barcode;

public abstract class BarcodeReader {

    protected boolean barcodeReadStatus;

    public abstract void startBarcodeReader() throws BarcodeReaderException;

    public abstract void stopBarcodeReader() throws BarcodeReaderException;

    public abstract void releaseBarcodeReader() throws BarcodeReaderException;
}
