/*
 * Drives the internal imager of a Zebra device through the EMDK library and passes each decoded
 * barcode to the calling activity, which must implement OnBarcodeReadListener. The constructor
 * only requests the EMDKManager. When onOpened later delivers it, the class fetches the
 * BarcodeManager, sets up the scanner and starts the first read. Reading is continuous: whenever
 * the scanner returns to IDLE while barcodeReadStatus is true, onStatus issues a new read, and
 * stopBarcodeReader clears the flag to end that loop. Errors raised inside callbacks are reported
 * through onBarcodeReadFailed instead of being thrown.
 */
package com.talrero.parafaithhlibrary.barcode;

import android.app.Activity;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerInfo;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;

import java.util.List;

public class ZebraTC70BarcodeReader extends BarcodeReader
        implements
        EMDKManager.EMDKListener,
        BarcodeManager.ScannerConnectionListener,
        Scanner.DataListener,
        Scanner.StatusListener
{
    private Activity callerActivity;

    /**
     * Status of the EMDKManager request made in the constructor; onOpened checks it again.
     */
    private final EMDKResults results;
    private EMDKManager emdkManager;
    private BarcodeManager barcodeManager;
    private Scanner scanner;

    public ZebraTC70BarcodeReader( Activity callerActivity ) throws ZebraTC70BarcodeException {
        this.callerActivity = callerActivity;
        barcodeReadStatus = false;

        // The EMDKManager itself is delivered later through onOpened.
        // If the request fails, an exception is thrown.
        results = EMDKManager.getEMDKManager( callerActivity, this );
        if (results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
            throw new ZebraTC70BarcodeException(
                    "EMDKManager object request failed. "
                            + "Status Code: " + results.statusCode
                            + " Description: " + results.getExtendedStatusMessage()
            );
        }
    }

    @Override
    public void startBarcodeReader() throws BarcodeReaderException {
        try {
            // The scanner exists only after onOpened has run, so a start before then fails with
            // this message.
            if ( scanner == null ) {
                throw new Exception("Initialise scanner");
            }
            // Set before the read so that the IDLE status following each completed read triggers
            // the next read.
            barcodeReadStatus = true;
            scanner.read();
        } catch ( Exception e ) {
            throw new ZebraTC70BarcodeException("Start reader failed. " + e.getMessage());
        }
    }

    @Override
    public void stopBarcodeReader() throws BarcodeReaderException {
        try {
            // Cleared before cancelRead so that an IDLE status arriving after the cancel does not
            // start a new read.
            barcodeReadStatus = false;
            scanner.cancelRead();
        } catch (ScannerException e) {
            throw new ZebraTC70BarcodeException("Stop reader failed. " + e.getMessage());
        }
    }

    @Override
    public void releaseBarcodeReader() throws BarcodeReaderException {
        try {
            // Tears down in reverse of set-up. It stops and disables the scanner, detaches its
            // data and status listeners and releases it, then removes the connection listener and
            // releases the EMDKManager.
            scanner.cancelRead();
            scanner.disable();
            scanner.removeDataListener(this);
            scanner.removeStatusListener(this);
            scanner.release();
            barcodeManager.removeConnectionListener(this);
            emdkManager.release();
        } catch (ScannerException e) {
            throw new ZebraTC70BarcodeException("Release reader failed. " + e.getMessage());
        }
    }

    private void initialiseScanner() throws ZebraTC70BarcodeException {
        try {
            // Takes the first internal imager. A missing device becomes an exception, so onOpened
            // can report it as a failure.
            scanner = barcodeManager
                    .getDevice(BarcodeManager.DeviceIdentifier.INTERNAL_IMAGER1);
            if (scanner != null) {
                scanner.addDataListener(this);
                scanner.addStatusListener(this);
                enableScanner();
                setDecoders();
                setTrigger();
            } else {
                throw new Exception("Unable to get the specified scanner device.");
            }
        } catch(Exception e) {
            throw new ZebraTC70BarcodeException("Failed to initialise scanner. " + e.getMessage());
        }
    }

    private void enableScanner() throws ScannerException {
        scanner.enable();
    }

    private void setDecoders() throws ZebraTC70BarcodeException {
        try {
            // Reads the current config, switches on EAN-8, EAN-13, Code 39 and Code 128, and
            // writes it back. Other decoders keep their current settings.
            ScannerConfig config = scanner.getConfig();
            config.decoderParams.ean8.enabled = true;
            config.decoderParams.ean13.enabled = true;
            config.decoderParams.code39.enabled = true;
            config.decoderParams.code128.enabled = true;
            scanner.setConfig(config);
        } catch (ScannerException e) {
            throw new ZebraTC70BarcodeException("Set decoders failed. " + e.getMessage());
        }
    }

    private void setTrigger() {
        // With a hard trigger, a read waits for the device's hardware scan trigger.
        scanner.triggerType = Scanner.TriggerType.HARD;
    }


    /** EMDK Callbacks **/

    @Override
    public void onOpened(EMDKManager emdkManager) {
        try {
            // The constructor throws unless the request succeeded, so this check passes for any
            // constructed object. A failure in set-up becomes a failure callback, because this
            // override declares no checked exceptions.
            if (results.statusCode == EMDKResults.STATUS_CODE.SUCCESS) {
                this.emdkManager = emdkManager;
                barcodeManager = (BarcodeManager) this.emdkManager.getInstance( EMDKManager.FEATURE_TYPE.BARCODE );
                if ( barcodeManager == null ) {
                    throw new Exception("Unable to fetch BarcodeManager instance");
                }
                barcodeManager.addConnectionListener(this);
                initialiseScanner();
                startBarcodeReader();
            }
        } catch (Exception e) {
            respondWithFailure( "Fetch EMDKManager instance failed. " + e.getMessage() );
        }
    }

    @Override
    public void onClosed() {
        // If a manager was opened, drops the connection listener and releases the manager. In
        // every case the close is then reported as a failure.
        if (emdkManager != null) {

            if (barcodeManager != null) {
                barcodeManager.removeConnectionListener(this);
                barcodeManager = null;
            }

            emdkManager.release();
            emdkManager = null;
        }
        respondWithFailure("EMDK closed unexpectedly!");
    }

    @Override
    public void onConnectionChange(ScannerInfo scannerInfo, BarcodeManager.ConnectionState connectionState) {

    }

    @Override
    public void onData(ScanDataCollection scanDataCollection) {
        // Only successful results are passed on, and only the first scan in the collection.
        if ( scanDataCollection != null && scanDataCollection.getResult() == ScannerResults.SUCCESS ) {
            final List<ScanDataCollection.ScanData> data = scanDataCollection.getScanData();
            ScanDataCollection.ScanData scanData = data.get(0);
            final String dataString = scanData.getData();
            // Delivered through runOnUiThread, so the activity handles the barcode on its UI
            // thread.
            callerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((OnBarcodeReadListener)callerActivity).onBarcodeRead(dataString);
                }
            });
        }
    }

    @Override
    public void onStatus(StatusData statusData) {
        StatusData.ScannerStates state = statusData.getState();
        switch ( state ) {
            case IDLE:
                // While the flag is set, a 100 ms pause and then a new read keep scanning going
                // after each read completes. A failed restart is reported, not thrown.
                if ( barcodeReadStatus ) {
                    try {
                        Thread.sleep( 100 );
                    } catch (InterruptedException e) { }
                    try {
                        startBarcodeReader();
                    } catch (BarcodeReaderException e) {
                        respondWithFailure( "Re-Start reader failed" );
                    }
                }
                break;
            // WAITING, SCANNING, DISABLED and ERROR need no action; any other state is reported as
            // unhandled.
            case WAITING:
                // Do nothing.
                break;
            case SCANNING:
                // Do nothing.
                break;
            case DISABLED:
                // Do nothing.
                break;
            case ERROR:
                // Do nothing.
                break;
            default:
                respondWithFailure( "Unhandled state: " + state );
                break;
        }
    }

    private void respondWithFailure( String failureMessage ) {
        ((OnBarcodeReadListener)callerActivity).onBarcodeReadFailed( failureMessage );
    }

    /**
     * Extends BarcodeReaderException so the overridden start, stop and release methods can throw
     * it.
     */
    public static class ZebraTC70BarcodeException extends BarcodeReaderException {
        private static final long serialVersionUID = 1L;
        public ZebraTC70BarcodeException() {
            super();
        }
        public ZebraTC70BarcodeException(String excepMessage) {
            super(excepMessage);
        }
    }
}
