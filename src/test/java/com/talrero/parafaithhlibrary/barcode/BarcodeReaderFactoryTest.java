/*
 * Checks that BarcodeReaderFactory picks a reader from the type saved in preference key 24, and
 * that each reader passes scans to the activity's OnBarcodeReadListener callbacks. ScanActivity
 * records the barcodes and failures it receives and whether every read ran on the main looper. The
 * PDA test sends broadcasts before and after stopBarcodeReader. The TC70 test drives the EMDK
 * Scanner through its static triggerScan and closeService calls, polling and idling the main
 * looper until scans arrive.
 */
package com.talrero.parafaithhlibrary.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.barcode.Scanner;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarcodeReaderFactoryTest {

    /**
     * readOnUiThread starts true and is ANDed with the check made on each call, so a single read
     * off the main looper makes it false for good.
     */
    public static class ScanActivity extends Activity implements OnBarcodeReadListener {
        final List<String> barcodes = new ArrayList<String>();
        final List<String> failures = new ArrayList<String>();
        boolean readOnUiThread = true;

        @Override
        public void onBarcodeRead(String barcode) {
            readOnUiThread &= Looper.myLooper() == Looper.getMainLooper();
            barcodes.add(barcode);
        }

        @Override
        public void onBarcodeReadFailed(String failureMessage) {
            failures.add(failureMessage);
        }
    }

    private ScanActivity activityWithReaderType(String type) throws Exception {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Written after setup, so the factory built later by the test reads this type.
        new PreferencesHandler(activity).saveSharedPrefProperty(24, type);
        return activity;
    }

    @Test
    public void pdaBroadcastReaderDeliversBarcodesWhileStarted() throws Exception {
        ScanActivity activity = activityWithReaderType("PDA Broadcast");
        BarcodeReader reader = new BarcodeReaderFactory(activity).getReaderInstance();
        assertTrue(reader instanceof PDABarcodeReader);

        // Only the first broadcast, sent while the reader is started, may arrive; the second, sent
        // after stopBarcodeReader, must be ignored.
        reader.startBarcodeReader();
        activity.sendBroadcast(new Intent("com.barcode.sendBroadcast").putExtra("BARCODE", "4006381333931"));
        shadowOf(Looper.getMainLooper()).idle();
        reader.stopBarcodeReader();
        activity.sendBroadcast(new Intent("com.barcode.sendBroadcast").putExtra("BARCODE", "5012345678900"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("4006381333931"), activity.barcodes);
    }

    @Test
    public void tc70ReaderDeliversScansOnTheUiThreadAndRearms() throws Exception {
        ScanActivity activity = activityWithReaderType("TC70X");
        BarcodeReader reader = new BarcodeReaderFactory(activity).getReaderInstance();
        assertTrue(reader instanceof ZebraTC70BarcodeReader);
        // Before the main looper is idled, triggerScan returns false; idling lets the reader
        // finish getting ready.
        assertFalse(Scanner.triggerScan("too early"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Scanner.triggerScan("4006381333931"));
        waitFor(activity, 1);
        // After a read the scanner has to be ready again before it takes another scan, so the
        // second trigger is retried until it is accepted.
        assertTrue(triggerWhenRearmed("5012345678900"));
        waitFor(activity, 2);
        assertEquals(List.of("4006381333931", "5012345678900"), activity.barcodes);
        assertTrue(activity.readOnUiThread);

        // Closing the service must be reported through onBarcodeReadFailed with exactly this
        // message.
        EMDKManager.closeService();
        assertEquals(List.of("EMDK closed unexpectedly!"), activity.failures);
    }

    @Test
    public void noReaderTypeGivesNoReader() throws Exception {
        // An empty type gives null, not some default reader.
        assertNull(new BarcodeReaderFactory(activityWithReaderType("")).getReaderInstance());
    }

    /**
     * Tries up to 100 times, 20 ms apart, which is about 2 s, and returns whether any trigger was
     * accepted.
     */
    private static boolean triggerWhenRearmed(String barcode) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (Scanner.triggerScan(barcode)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Waits up to about 2 s, idling the main looper each round because reads are delivered there.
     * It returns quietly on timeout, so the equality assert that follows reports the shortfall.
     */
    private static void waitFor(ScanActivity activity, int count) throws InterruptedException {
        for (int i = 0; i < 100 && activity.barcodes.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
