/*
 * Receives scans as broadcast intents with the barcode text in an extra, and hands each scan to
 * the calling activity, which must implement OnBarcodeReadListener. Starting registers the
 * receiver and stopping unregisters it; barcodeReadStatus guards both, so repeated calls do
 * nothing. Release has no device resource to free.
 */
package com.talrero.parafaithhlibrary.barcode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Arrays;
import java.util.List;

public class PDABarcodeReader extends BarcodeReader {

    private Activity callerActivity;
    private static final String BARCODE_ACTION = "com.barcode.sendBroadcast";
    private static final String BARCODE_PARAM = "BARCODE";

    public PDABarcodeReader(Activity callerActivity) {
        this.callerActivity = callerActivity;
        barcodeReadStatus = false;
    }

    @Override
    public void startBarcodeReader() throws BarcodeReaderException {
        // The flag stops the same receiver from being registered twice.
        if ( !barcodeReadStatus ) {
            registerBarcodeReceiver();
            barcodeReadStatus = true;
        }
    }


    @Override
    public void stopBarcodeReader() throws BarcodeReaderException {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so stop acts only after a start.
        if ( barcodeReadStatus ) {
            unRegisterBarcodeReceiver();
            barcodeReadStatus = false;
        }
    }

    @Override
    public void releaseBarcodeReader() throws BarcodeReaderException {
        // Do nothing.
    }

    private BroadcastReceiver barcodeBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BARCODE_ACTION.equals(action)) {
                // Intents with any other action are ignored. The barcode text is null if the extra
                // is missing.
                String readBarcode = intent.getStringExtra(BARCODE_PARAM);
                ((OnBarcodeReadListener)callerActivity).onBarcodeRead( readBarcode );
            }
        }
    };

    public void registerBarcodeReceiver() {
        IntentFilter intentFilter = new IntentFilter(BARCODE_ACTION);
        callerActivity.registerReceiver(barcodeBroadcastReceiver, intentFilter);
    }

    public void unRegisterBarcodeReceiver() {
        callerActivity.unregisterReceiver(barcodeBroadcastReceiver);
    }


    public static final List<Integer> barcodeScannerKeyCodes = Arrays.asList(211,212,220,221);
    /**
     * True only for the key codes listed above.
     */
    public static boolean isValidScannerKey( int keyCode ) {
        return barcodeScannerKeyCodes.contains(keyCode);
    }
}
