/*
 * Seeds the local SQLite tables for other tests through the app's own data sources, each opened,
 * written and closed in turn, so rows are stored as the app stores them. masterData lays down the
 * lookups, two users, one asset type and three assets. job builds job rows that refer to those
 * user, asset and lookup ids, and store writes them with a sync flag. pendingJobs and rows read
 * back what the tables hold.
 */
package com.talrero.maintenancehandheldapp;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.talrero.asset.data.GenericAssetDTO;
import com.talrero.asset.loadvalue.AssetDataSource;
import com.talrero.assettype.data.AssetTypeDTO;
import com.talrero.assettype.loadvalue.AssetTypeDataSource;
import com.talrero.checklistdetail.data.JobsList;
import com.talrero.checklistdetail.data.MaintenanceJobDTO;
import com.talrero.checklistdetail.loadvalue.CheckListDetailDataSource;
import com.talrero.lookups.loadvalue.LookUpDataSource;
import com.talrero.maintenanceframework.MySQLiteHelper;
import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;
import com.talrero.users.data.UserDTO;
import com.talrero.users.loadvalue.UserDataSource;

/** Fills the local tables through the app's data sources, as a sync stores its rows. */
final class LocalTables {

    /**
     * Lookup ids grouped by hundreds per lookup type: 1xx job status, 2xx priority, 3xx request
     * type, 4xx job type. Each pair in masterData shares the same second constructor argument, 1
     * to 4.
     */
    static final int OPEN = 101, CLOSED = 102, HIGH = 201, LOW = 203, REPAIR = 301, INSPECTION = 302,
            JOB = 401, SERVICE_REQUEST = 402;
    /**
     * Position i holds the name of asset id i + 1; masterData and job both rely on that mapping.
     */
    static final String[] ASSETS = {"Air Hockey", "Carousel", "Racing Sim"};

    /** Lookups, users tbaker (2) and alee (3), an asset type and the three assets (ids 1..3). */
    static void masterData(Context ctx, boolean withClosed) throws Exception {
        LookUpDataSource lookUps = new LookUpDataSource(ctx);
        lookUps.open();
        lookUps.createLookUp(new LookupValuesDTO(OPEN, 1, "MAINT_JOB_STATUS", "Open", "", true));
        // When withClosed is false, the job status lookup holds only Open.
        if (withClosed) {
            lookUps.createLookUp(new LookupValuesDTO(CLOSED, 1, "MAINT_JOB_STATUS", "Closed", "", true));
        }
        lookUps.createLookUp(new LookupValuesDTO(HIGH, 2, "MAINT_JOB_PRIORITY", "High", "", true));
        lookUps.createLookUp(new LookupValuesDTO(LOW, 2, "MAINT_JOB_PRIORITY", "Low", "", true));
        lookUps.createLookUp(new LookupValuesDTO(REPAIR, 3, "MAINT_REQUEST_TYPE", "Repair", "", true));
        lookUps.createLookUp(new LookupValuesDTO(INSPECTION, 3, "MAINT_REQUEST_TYPE", "Inspection", "", true));
        lookUps.createLookUp(new LookupValuesDTO(JOB, 4, "MAINT_JOB_TYPE", "Job", "", true));
        lookUps.createLookUp(new LookupValuesDTO(SERVICE_REQUEST, 4, "MAINT_JOB_TYPE", "Service Request", "", true));
        lookUps.close();

        UserDataSource users = new UserDataSource(ctx);
        users.open();
        // User ids 2 and 3 are the two ids that job maps to assignee names.
        users.createUser(new UserDTO(2, "Tom Baker", "tbaker", "ACTIVE", 1, 1, "Maintenance", "", true, "admin", "2026-01-05 09:00:00"));
        users.createUser(new UserDTO(3, "Ann Lee", "alee", "ACTIVE", 1, 1, "Maintenance", "", true, "admin", "2026-01-05 09:00:00"));
        users.close();

        AssetTypeDataSource types = new AssetTypeDataSource(ctx);
        types.open();
        types.createAssetType(new AssetTypeDTO(1, "Arcade", "Y", "admin", "2026-01-05 09:00:00", "t1", 1, true, "admin", "2026-01-05 09:00:00"));
        types.close();

        AssetDataSource assets = new AssetDataSource(ctx);
        assets.open();
        for (int i = 0; i < ASSETS.length; i++) {
            // Ids run from 1 to 3 in array order.
            assets.createAsset(new GenericAssetDTO(i + 1, ASSETS[i], "", -1, 1, "", "", "", "", "", "", -1, 0, 0, 0,
                    "true", "admin", "2026-01-05 09:00:00", "a" + i, 1, true, "admin", "2026-01-05 09:00:00"));
        }
        assets.close();
    }

    /** A job or service request as GetJobDetails delivers it; asset name from ASSETS. */
    static MaintenanceJobDTO job(int id, int type, String title, int assignedUserId, int status, String closeDate,
                                 int assetId, int reqType, int priority, String scheduled, String createdBy) {
        // Only id 2 gets the first user's name. Every other id gets the second user's name,
        // including an id with no user row.
        String assignedTo = assignedUserId == 2 ? "Tom Baker" : "Ann Lee";
        // The asset name is read as ASSETS[assetId - 1], so an assetId outside 1 to 3 throws
        // ArrayIndexOutOfBoundsException. The string "g" + id differs for each job id.
        return new MaintenanceJobDTO(-1, id, 10, 20, type, title, scheduled, assignedTo, assignedUserId, 1, status,
                closeDate, title, "N", "", -1, "", "N", assetId, ASSETS[assetId - 1], "", "", "", "", "", -1,
                reqType, "2026-03-01 09:30:00", priority, "Details of " + title, "", createdBy, "555-0100",
                "", "", "2026-03-01 09:30:00-first look", "-1", "", "", "Y", createdBy, "2026-03-01 09:30:00",
                createdBy, "2026-03-01 09:30:00", "g" + id, 1, true, false);
    }

    /** Stores jobs as the sync does: "Y" for rows from the server, "N" for local changes not yet sent. */
    static void store(Context ctx, String isSynched, MaintenanceJobDTO... jobs) throws Exception {
        // One data source serves the whole batch; with no jobs passed it opens and closes without
        // writing anything.
        CheckListDetailDataSource ds = new CheckListDetailDataSource(ctx);
        ds.open();
        for (MaintenanceJobDTO job : jobs) {
            ds.createJobs(job, isSynched);
        }
        ds.close();
    }

    /** The jobs waiting for the next sync's push (null when none). */
    static JobsList pendingJobs(Context ctx) {
        // The data source is closed before the list is returned, so the caller gets getAllJobs'
        // result without an open connection.
        CheckListDetailDataSource jobs = new CheckListDetailDataSource(ctx);
        jobs.open();
        JobsList pending = jobs.getAllJobs();
        jobs.close();
        return pending;
    }

    /**
     * DatabaseUtils.queryNumEntries runs a count query, so a missing table raises an SQLite error
     * instead of returning 0. The helper is closed after counting.
     */
    static long rows(Context ctx, String table) {
        MySQLiteHelper helper = new MySQLiteHelper(ctx);
        SQLiteDatabase db = helper.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, table);
        helper.close();
        return count;
    }
}
