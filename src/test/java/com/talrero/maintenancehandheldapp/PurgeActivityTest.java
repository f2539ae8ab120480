/*
 * Robolectric tests of the purge screen's three buttons. Each test seeds master data and jobs,
 * some stored with "Y" and some with "N", taps a button, answers the warning dialog with the
 * chosen button, then compares the status line and the table row counts. The counts pin down which
 * rows each purge removes. Cancelling, or seeding no closed-status look-up, is shown to remove
 * nothing.
 */
package com.talrero.maintenancehandheldapp;

import static com.talrero.maintenancehandheldapp.LocalTables.*;
import static com.talrero.maintenancehandheldapp.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurgeActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Synced: an open job on asset 1, a closed one on asset 2. Pending: a closed local change on asset 1. */
    private void syncedData(boolean withClosed) throws Exception {
        // With false, both purges fail with the closed-status messages, as the last test shows;
        // the unchanged Assets counts show three assets are seeded.
        masterData(ctx, withClosed);
        store(ctx, "Y", job(1, JOB, "Open job", 2, OPEN, "", 1, -1, -1, "2026-03-02 09:00:00", "manager1"),
                job(2, JOB, "Closed job", 2, CLOSED, "2026-03-01 11:00:00", 2, -1, -1, "2026-03-01 09:00:00", "manager1"));
        store(ctx, "N", job(3, SERVICE_REQUEST, "Closed here", 2, CLOSED, "2026-03-03 10:00:00", 1, REPAIR, HIGH, "2026-03-03 09:00:00", "tbaker"));
    }

    /** Taps the button, answers the warning and returns the status line. */
    private String purge(PurgeActivity activity, int buttonId, int answer) {
        // The newest dialog is taken as the warning. Idling the main looper lets work posted by
        // the answer run before the status line is read.
        activity.findViewById(buttonId).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity, R.id.statusMsg);
    }

    @Test
    public void purgeJobsDeletesOnlySyncedClosedJobs() throws Exception {
        syncedData(true);
        PurgeActivity activity = Robolectric.buildActivity(PurgeActivity.class).setup().get();

        // Only job 2 is both synced and closed; job 3 is closed but pending, and job 1 is open. So
        // three job rows become two, and the asset count is untouched.
        assertEquals(" 1 Jobs in Job table purged.", purge(activity, R.id.purgeJobDetails, AlertDialog.BUTTON_POSITIVE));
        assertEquals(2, rows(ctx, "CheckListDetail"));
        assertEquals(3, rows(ctx, "Assets"));
    }

    @Test
    public void purgeAssetsKeepsAssetsOfOpenSyncedJobs() throws Exception {
        syncedData(true);
        store(ctx, "N", job(4, JOB, "Raised here", 2, OPEN, "", 3, -1, -1, "2026-03-04 09:00:00", "tbaker"));
        PurgeActivity activity = Robolectric.buildActivity(PurgeActivity.class).setup().get();

        // keeps asset 1 (open synced job) and 3 (open job not yet sent), deletes asset 2 (closed synced job only)
        assertEquals(" 1 Assets in Assets table purged.", purge(activity, R.id.purgeAssets, AlertDialog.BUTTON_POSITIVE));
        // Purging assets removes no job rows, so job 2 stays even though asset 2 is gone, leaving
        // four job rows.
        assertEquals(2, rows(ctx, "Assets"));
        assertEquals(4, rows(ctx, "CheckListDetail"));
    }

    @Test
    public void purgeAllEmptiesEveryTableAndCancelDeletesNothing() throws Exception {
        syncedData(true);
        PurgeActivity activity = Robolectric.buildActivity(PurgeActivity.class).setup().get();

        // The negative answer on each warning leaves the status line empty and all three job rows
        // in place.
        for (int button : new int[]{R.id.purgeJobDetails, R.id.purgeAssets, R.id.purgeAll}) {
            assertEquals("", purge(activity, button, AlertDialog.BUTTON_NEGATIVE));
        }
        assertEquals(3, rows(ctx, "CheckListDetail"));

        String status = purge(activity, R.id.purgeAll, AlertDialog.BUTTON_POSITIVE);
        // Purge All also removes pending job 3, so the status counts three jobs, and each of the
        // five tables ends empty.
        assertTrue(status, status.contains("3 Jobs Purged"));
        for (String table : new String[]{"AssetType", "Assets", "LookUps", "Users", "CheckListDetail"}) {
            assertEquals(table, 0, rows(ctx, table));
        }
    }

    @Test
    public void withoutClosedLookUpNothingIsPurged() throws Exception {
        syncedData(false);
        PurgeActivity activity = Robolectric.buildActivity(PurgeActivity.class).setup().get();

        // With no closed look-up seeded, both buttons stop with a failure text, matched exactly;
        // the job and asset counts stay at three.
        assertEquals("Failed: " + activity.getString(R.string.closeStatusLUIdNotPresentCannotPurgeJobs),
                purge(activity, R.id.purgeJobDetails, AlertDialog.BUTTON_POSITIVE));
        assertEquals("Failed : " + activity.getString(R.string.closeStatusLUIdNotPresentCannotPurgeAssets),
                purge(activity, R.id.purgeAssets, AlertDialog.BUTTON_POSITIVE));
        assertEquals(3, rows(ctx, "CheckListDetail"));
        assertEquals(3, rows(ctx, "Assets"));
    }
}
