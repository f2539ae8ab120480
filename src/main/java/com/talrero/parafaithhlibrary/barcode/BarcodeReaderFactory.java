/*
 * Picks the barcode reader implementation for the device, using a DeviceEnvironment that the
 * constructor builds from the activity. getReaderInstance returns a broadcast-based reader or a
 * Zebra EMDK reader, depending on which reader type the environment reports, and null when the
 * configured type is not valid. Every failure reaches the caller as a
 * BarcodeReaderFactoryException carrying only the cause's message.
 */
package com.talrero.parafaithhlibrary.barcode;

import android.app.Activity;

import com.talrero.parafaithhlibrary.R;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;

public class BarcodeReaderFactory {

    private Activity activity;
    private DeviceEnvironment devEnv;


    public BarcodeReaderFactory( Activity activity )
            throws BarcodeReaderFactoryException {
        try {
            this.activity = activity;
            devEnv = new DeviceEnvironment( activity );
        } catch (DeviceEnvironment.DeviceEnvironmentException e) {
            // Concatenating with "" turns a null message into the text "null".
            throw new BarcodeReaderFactoryException ( "" + e.getMessage() );
        }
    }

    public BarcodeReader getReaderInstance()
            throws BarcodeReaderFactoryException {
        BarcodeReader barcodeReader = null;
        try {
            // A type that is not valid skips both branches and leaves the result null instead of
            // throwing.
            if ( devEnv.isBarcodeReaderTypeValid() ) {
                if( devEnv.isBarcodeReaderPDABroadcast() ) {
                    barcodeReader = new PDABarcodeReader(activity);
                } else if( devEnv.isBarcodeReaderTC70X() ) {
                    barcodeReader = new ZebraTC70BarcodeReader(activity);
                } else {
                    // This is thrown inside the try, so the catch below rethrows it as a new
                    // exception with the same message.
                    throw new BarcodeReaderFactoryException(activity.getResources().getString(R.string.BarcodeReaderInstantiateMsg));
                }
            }
        } catch ( Exception e ) {
            throw new BarcodeReaderFactoryException ( "" + e.getMessage() );
        }
        return barcodeReader;
    }


    public static class BarcodeReaderFactoryException extends Exception {
        private static final long serialVersionUID = 1L;
        public BarcodeReaderFactoryException() {
            super();
        }
        public BarcodeReaderFactoryException(String excepMessage) {
            super(excepMessage);
        }
    }
}
