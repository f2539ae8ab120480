// Stand-in for the scanner SDK's EMDKManager: a device that can't be had here. It opens on the
// main looper after getEMDKManager returns, as the real service does, and hands out one imager.
package com.symbol.emdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symbol.emdk.barcode.BarcodeManager;

import java.util.ArrayList;
import java.util.List;

public class EMDKManager {

    public enum FEATURE_TYPE { BARCODE }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);
        void onClosed();
    }

    private static final List<EMDKManager> openManagers = new ArrayList<EMDKManager>();

    private BarcodeManager barcodeManager = new BarcodeManager();
    private EMDKListener listener;

    public static EMDKResults getEMDKManager(Context context, final EMDKListener listener) {
        final EMDKManager manager = new EMDKManager();
        manager.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (openManagers) {
                    openManagers.add(manager);
                }
                listener.onOpened(manager);
            }
        });
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS, "");
    }

    /** The service goes away: every open client is told through onClosed. */
    public static void closeService() {
        List<EMDKManager> managers;
        synchronized (openManagers) {
            managers = new ArrayList<EMDKManager>(openManagers);
            openManagers.clear();
        }
        for (EMDKManager manager : managers) {
            manager.listener.onClosed();
        }
    }

    public Object getInstance(FEATURE_TYPE featureType) {
        return (featureType == FEATURE_TYPE.BARCODE) ? barcodeManager : null;
    }

    public void release() {
        synchronized (openManagers) {
            openManagers.remove(this);
        }
        barcodeManager = null;
    }
}
