package com.talrero.maintenancehandheldapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.Callable;

/** Drives the app's screens in the tests: taps, spinner choices, texts, dialogs and waits. */
final class Screens {

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the spinner item whose text is given and lets the listeners run. */
    static void select(View root, int spinnerId, String item) {
        AdapterView<?> spinner = root.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " not in spinner");
    }

    static void select(Activity activity, int spinnerId, String item) {
        select(activity.getWindow().getDecorView(), spinnerId, item);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the latest alert dialog ("" when none was shown). */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Opens Sync and waits until its fetch chain has ended (Sync enabled or a dialog shown). */
    static SyncActivity openSync() throws Exception {
        ShadowAlertDialog.reset();
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        waitFor(() -> sync.findViewById(R.id.syncButton).isEnabled() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return sync;
    }

    /** Presses Sync and returns the dialog that reports the result. */
    static AlertDialog pressSync(SyncActivity sync) throws Exception {
        ShadowAlertDialog.reset();
        sync.findViewById(R.id.syncButton).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Runs the main looper until the condition holds; fails after a minute (a loaded machine is slow). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < deadline);
        throw new AssertionError("condition not reached");
    }

    /** The device is on a wifi network (the sync and launch screens show its name). */
    static void onWifi(Context context) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Workshop");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }
}
