// Stand-in for the scanner SDK's Scanner: the device's imager. triggerScan plays the trigger being
// pulled over a barcode; the data and then the IDLE status arrive on a background thread.
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public class Scanner {

    public enum TriggerType { HARD }

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    private static Scanner imager;

    public TriggerType triggerType;

    private final List<DataListener> dataListeners = new ArrayList<DataListener>();
    private final List<StatusListener> statusListeners = new ArrayList<StatusListener>();
    private ScannerConfig config = new ScannerConfig();
    private boolean enabled;
    private boolean reading;

    static synchronized Scanner internalImager() {
        if (imager == null) {
            imager = new Scanner();
        }
        return imager;
    }

    /** Pulls the trigger over the given barcode. Returns false when the imager is not reading. */
    public static boolean triggerScan(final String barcode) {
        final Scanner scanner = internalImager();
        final List<DataListener> dataTargets;
        final List<StatusListener> statusTargets;
        synchronized (scanner) {
            if (!scanner.enabled || !scanner.reading) {
                return false;
            }
            scanner.reading = false;
            dataTargets = new ArrayList<DataListener>(scanner.dataListeners);
            statusTargets = new ArrayList<StatusListener>(scanner.statusListeners);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ScanDataCollection collection = new ScanDataCollection(ScannerResults.SUCCESS, barcode);
                for (DataListener listener : dataTargets) {
                    listener.onData(collection);
                }
                for (StatusListener listener : statusTargets) {
                    // Only IDLE is sent, and only after the data; the SDK also reports WAITING
                    // after read() and SCANNING while the trigger is held.
                    listener.onStatus(new StatusData(StatusData.ScannerStates.IDLE));
                }
            }
        }).start();
        return true;
    }

    public synchronized void addDataListener(DataListener listener) {
        dataListeners.add(listener);
    }

    public synchronized void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    public synchronized void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public synchronized void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * Enabling sends no status here; the SDK reports IDLE to the status listeners once the scanner
     * is enabled.
     */
    public synchronized void enable() throws ScannerException {
        enabled = true;
    }

    public synchronized void disable() throws ScannerException {
        enabled = false;
        reading = false;
    }

    public synchronized void read() throws ScannerException {
        if (!enabled) {
            throw new ScannerException("Scanner is not enabled");
        }
        reading = true;
    }

    public synchronized void cancelRead() throws ScannerException {
        reading = false;
    }

    public synchronized void release() throws ScannerException {
        enabled = false;
        reading = false;
        dataListeners.clear();
        statusListeners.clear();
    }

    public synchronized ScannerConfig getConfig() throws ScannerException {
        return config;
    }

    public synchronized void setConfig(ScannerConfig config) throws ScannerException {
        this.config = config;
    }
}
