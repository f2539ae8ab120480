/*
 * Checked exception for failures in starting, stopping or releasing a barcode reader, with or
 * without a message.
 */
package com.talrero.parafaithhlibrary.barcode;

public class BarcodeReaderException extends Exception {
    private static final long serialVersionUID = 1L;
    public BarcodeReaderException() {
        super();
    }
    public BarcodeReaderException(String excepMessage) {
        super(excepMessage);
    }
}
