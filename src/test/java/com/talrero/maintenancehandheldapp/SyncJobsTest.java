/*
 * Exercises SyncActivity under Robolectric against a BackOfficeServer. Opening the screen fetches
 * asset types, assets, jobs, users and lookups page by page and shows their counts. Pressing sync
 * stores those rows in the local SQLite tables, pushes jobs not yet synched and records a new
 * last-sync time in preference key 108. setUp fills preference keys 0, 2, 84, 108 and 109 before
 * any screen opens, since the screen reads them when it is created. openSync, pressSync, rows and
 * the dialog readers come from Screens and LocalTables, while column reads one value straight from
 * the database to check what sync wrote.
 */
package com.talrero.maintenancehandheldapp;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talrero.checklistdetail.data.MaintenanceJobDTO;
import com.talrero.checklistdetail.loadvalue.CheckListDetailDataSource;
import com.talrero.maintenanceframework.MySQLiteHelper;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;

import backoffice.BackOfficeServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.talrero.maintenancehandheldapp.LocalTables.rows;
import static com.talrero.maintenancehandheldapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sync: fetch master data and jobs from the replacement back-office server, store them, push local jobs. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    BackOfficeServer server;
    PreferencesHandler prefs;
    /**
     * The application context shared by the preferences, the database helpers and the external
     * file folders used in the checks.
     */
    Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackOfficeServer.start();
        prefs = new PreferencesHandler(app);
        prefs.saveSharedPrefProperty(0, "tbaker");
        prefs.saveSharedPrefProperty(2, server.address());
        // Key 84 gets the server's /files/ path, and the job image req5.png is downloaded from
        // there.
        prefs.saveSharedPrefProperty(84, server.address() + "/files/");
        // A last-sync time far in the past makes the first fetch return every row the server
        // holds.
        prefs.saveSharedPrefProperty(108, "2000-01-01 00:00:00");
        // Key 109 is parsed as a number; the text "many" is rejected in another test.
        prefs.saveSharedPrefProperty(109, "2");
        onWifi(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the crash handler that the opened screens leave behind, for the same reason as in
        // the start-up tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Returns the first column of the first row as a string, or null when the query returns no
     * rows; it opens its own helper and closes it in finally.
     */
    String column(String sql) {
        MySQLiteHelper helper = new MySQLiteHelper(app);
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            helper.close();
        }
    }

    @Test
    public void openingSyncFetchesEverythingPageByPageAndEnablesSync() throws Exception {
        // Opening alone runs the whole fetch, and no button is pressed.
        SyncActivity sync = openSync();

        // The sync button is enabled only after every fetch succeeds; the unreachable-server case
        // below shows it stays disabled.
        assertTrue(sync.findViewById(R.id.syncButton).isEnabled());
        assertEquals("2000-01-01 00:00:00", text(sync, R.id.labelLastSyncTimeField));
        // two rows per call: every table takes several pages
        assertEquals("3", text(sync, R.id.labelAssetTypesField));
        assertEquals("5", text(sync, R.id.labelAssetsField));
        assertEquals("7", text(sync, R.id.labelJobsField));
        assertEquals("4", text(sync, R.id.labelUsersField));
        assertEquals("9", text(sync, R.id.labelLookUpsField));
        // the job's image came from the server's file store
        assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "req5.png").isFile());
    }

    @Test
    public void badSettingsOrNoServerStopTheFetchWithTheirMessage() throws Exception {
        // An empty last-sync time stops the fetch before any request, so the asset type count
        // stays blank rather than "0".
        prefs.saveSharedPrefProperty(108, "");
        SyncActivity sync = openSync();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.invalidLastSyncTime), title(dialog));
        assertEquals(app.getString(R.string.configLastSyncTimeMessage), message(dialog));
        assertEquals("", text(sync, R.id.labelAssetTypesField));

        // A value that does not parse as yyyy-MM-dd HH:mm:ss gets the format message with that
        // pattern appended.
        prefs.saveSharedPrefProperty(108, "last week");
        sync = openSync();
        assertTrue(dialogMessage().startsWith(app.getString(R.string.lastSyncTimeFormatMessage) + "yyyy-MM-dd HH:mm:ss"));
        assertEquals("", text(sync, R.id.labelAssetTypesField));

        prefs.saveSharedPrefProperty(108, "2000-01-01 00:00:00");
        // A page size that is not a number is rejected under its own caption, again before any
        // fetch.
        prefs.saveSharedPrefProperty(109, "many");
        sync = openSync();
        assertEquals(app.getString(R.string.invalidMaxItemsCaption), title(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("", text(sync, R.id.labelAssetTypesField));

        prefs.saveSharedPrefProperty(109, "2");
        // The settings are valid but the server cannot be reached: the first fetch, asset types,
        // fails, its count becomes "0" and sync stays disabled.
        prefs.saveSharedPrefProperty(2, "127.0.0.1:1");
        sync = openSync();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.assetTypesFetchCaption), title(dialog));
        assertTrue(message(dialog).startsWith("Exception: "));
        assertEquals("0", text(sync, R.id.labelAssetTypesField));
        assertFalse(sync.findViewById(R.id.syncButton).isEnabled());
    }

    @Test
    public void syncStoresFetchedRowsPushesLocalJobsAndFetchesOnlyChangesNextTime() throws Exception {
        SyncActivity first = openSync();
        // The first sync stores what opening fetched and replaces the last-sync time with the time
        // of this sync.
        AlertDialog done = pressSync(first);
        assertEquals(app.getString(R.string.jobsSyncSuccessCaption), title(done));
        String syncTime = prefs.getSharedPreferenceValue(108);
        assertNotEquals("2000-01-01 00:00:00", syncTime);
        assertEquals(syncTime, text(first, R.id.labelLastSyncTimeField));
        assertEquals(3, rows(app, "AssetType"));
        assertEquals(5, rows(app, "Assets"));
        assertEquals("7", column("select count(*) from CheckListDetail where IsSynched = 'Y'"));
        assertEquals(4, rows(app, "Users"));
        assertEquals(9, rows(app, "LookUps"));

        // on the device: job 1 is closed, and a new service request with a picture is raised
        SQLiteDatabase db = new MySQLiteHelper(app).getWritableDatabase();
        // Setting IsSynched to 'N' is what makes the next sync push job 1.
        db.execSQL("update CheckListDetail set Status = 102, ChklistValue = 'Y', IsSynched = 'N' where MaintChklstdetId = 1");
        CheckListDetailDataSource jobs = new CheckListDetailDataSource(app);
        jobs.open();
        // The new request is a Gson copy of an existing job with its ids set to -1 and saved as
        // 'N'; after the push it has id 8, as checked below.
        JsonObject request = new Gson().toJsonTree(jobs.getAllJobs().get(0)).getAsJsonObject();
        request.addProperty("checkListId", -1);
        request.addProperty("maintChklstdetId", -1);
        request.addProperty("maintJobType", 402);
        request.addProperty("imageName", "new.png");
        jobs.insertOrUpdateJob(new Gson().fromJson(request, MaintenanceJobDTO.class), "N");
        jobs.close();
        // The picture has to be in the app's pictures folder; after the push the server's files
        // hold new.png as well.
        Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "new.png").toPath(), new byte[]{7, 7});

        SyncActivity second = openSync();
        // Nothing changed on the server since the first sync, so this fetch reports zero jobs.
        assertEquals("0", text(second, R.id.labelJobsField));
        done = pressSync(second);
        assertEquals(app.getString(R.string.syncSuccessMessage), message(done));
        // Two jobs are pushed and updated: the closed job 1 and the new request.
        assertEquals("2", text(second, R.id.labelJobsListField));
        assertEquals("2", text(second, R.id.labelJobsListUpdateField));
        assertEquals("0", column("select count(*) from CheckListDetail where IsSynched <> 'Y'"));
        // The new request's -1 id has been replaced by the id 8 that the server gave it.
        assertEquals("8", column("select MaintChklstdetId from CheckListDetail where ImageName = 'new.png'"));
        assertTrue(new File(server.files(), "new.png").isFile());

        // the pushed jobs are what changed since: the next fetch brings only them
        SyncActivity third = openSync();
        // Both pushed jobs now count as changed since the new last-sync time, while no asset
        // changed.
        assertEquals("2", text(third, R.id.labelJobsField));
        assertEquals("0", text(third, R.id.labelAssetsField));
        // stored by server id: the refetched jobs update their rows
        pressSync(third);
        // Seven fetched jobs plus the one new request give 8 rows, so refetched jobs replaced
        // their rows instead of adding duplicates.
        assertEquals(8, rows(app, "CheckListDetail"));
        // job 1 went out and came back with the synch status it was stored with
        assertEquals("1", column("select SynchStatus from CheckListDetail where MaintChklstdetId = 1"));
    }

    @Test
    public void refusedPushCountsRetriesUntilTheJobIsSetAside() throws Exception {
        SyncActivity sync = openSync();
        pressSync(sync);
        // Saved so each failed round can show that a refused push does not move the last-sync
        // time.
        String syncTime = prefs.getSharedPreferenceValue(108);
        // a job the server does not know
        new MySQLiteHelper(app).getWritableDatabase().execSQL(
                "update CheckListDetail set MaintChklstdetId = 999, IsSynched = 'N' where MaintChklstdetId = 4");

        // Each refused push raises NumberOfRetries by one: 1, 2, 3 across the three rounds, and
        // the failure dialog quotes the server's message.
        for (int retries = 1; retries <= 3; retries++) {
            AlertDialog failed = pressSync(openSync());
            assertEquals(app.getString(R.string.jobsSyncFailedCaption), title(failed));
            assertEquals("Exception : Job 999 does not exist", message(failed));
            assertEquals(String.valueOf(retries), column("select NumberOfRetries from CheckListDetail where MaintChklstdetId = 999"));
            assertEquals(syncTime, prefs.getSharedPreferenceValue(108));
        }
        // A fourth sync after three retries sets IsSynched to 'E'.
        pressSync(openSync());
        assertEquals("E", column("select IsSynched from CheckListDetail where MaintChklstdetId = 999"));
        // set aside: the next sync no longer pushes it
        SyncActivity next = openSync();
        // With the job set aside, the sync succeeds and pushes 0 jobs.
        assertEquals(app.getString(R.string.jobsSyncSuccessCaption), title(pressSync(next)));
        assertEquals("0", text(next, R.id.labelJobsListField));
    }

    @Test
    public void closeReturnsToMainMenuAndBackShowsItsMessage() throws Exception {
        // An empty last-sync time stops the fetch, so only its dialog is open when the navigation
        // checks start.
        prefs.saveSharedPrefProperty(108, "");
        SyncActivity sync = openSync();

        // Reset so that dialogMessage reads the back-button dialog and not the invalid-time dialog
        // from opening.
        ShadowAlertDialog.reset();
        sync.onBackPressed();
        assertEquals(app.getString(R.string.BackButtonMessage), dialogMessage());
        // Back only shows a message; the screen stays open.
        assertFalse(sync.isFinishing());

        sync.findViewById(R.id.closeButton).performClick();
        assertEquals("com.talrero.maintenancehandheldapp.MaintenanceMainActivity", shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
    }
}
