/*
 * Robolectric tests of the maintenance-requests list screen and the single-request screen it
 * opens. Each test seeds the local tables through LocalTables (master data, then jobs stored with
 * the "Y" flag), builds the activity, and drives it with the Screens helpers, which tap, pick
 * spinner items and idle the main looper. The tests then read back cell texts or the latest alert
 * dialog. A string stored in preference slot 0 before every test matches the creator recorded on
 * jobs 6 and 7, and the listing asserts show jobs visible to that user only. The update test also
 * checks the one row the save leaves pending in the local store.
 */
package com.talrero.maintenancehandheldapp;

import static com.talrero.maintenancehandheldapp.LocalTables.*;
import static com.talrero.maintenancehandheldapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.talrero.checklistdetail.data.JobsList;
import com.talrero.checklistdetail.data.MaintenanceJobDTO;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceRequestsActivityTest {

    /**
     * The one application context is used to seed tables and preferences and to read pending rows,
     * so the activities see exactly what the tests wrote.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void loggedInAfterSync() throws Exception {
        // Runs before every test, so even the test that stores no jobs has this value set.
        new PreferencesHandler(ctx).saveSharedPrefProperty(0, "tbaker");
    }

    /**
     * Seeds four service requests (ids 5 to 8) and one plain job (id 1). In the default listing,
     * job 6 is left out as closed, job 8 as not the user's, and job 1 as not a service request;
     * job 1 never appears, even after a refresh.
     */
    private void syncedRequests() throws Exception {
        masterData(ctx, true);
        store(ctx, "Y",
                job(5, SERVICE_REQUEST, "Screen flickers", 2, OPEN, "", 3, REPAIR, HIGH, "2026-03-05 12:00:00", "manager1"),
                job(6, SERVICE_REQUEST, "Puck stuck", 3, CLOSED, "2026-03-03 15:00:00", 1, REPAIR, LOW, "2026-03-03 12:00:00", "tbaker"),
                job(7, SERVICE_REQUEST, "Carousel inspection", 3, OPEN, "", 2, INSPECTION, LOW, "2026-03-08 09:00:00", "tbaker"),
                job(8, SERVICE_REQUEST, "Not mine", 3, OPEN, "", 2, REPAIR, HIGH, "2026-03-05 09:00:00", "manager1"),
                job(1, JOB, "Daily check", 2, OPEN, "", 1, -1, -1, "2026-03-02 09:00:00", "manager1"));
    }

    /** Cell texts of a grid table, given the table or the scroll view holding it. */
    private static List<String> texts(Activity activity, int viewId) {
        // Accepts either the TableLayout itself or a container whose first child is the table, so
        // callers can pass the scroll view ids.
        View view = activity.findViewById(viewId);
        ViewGroup table = view instanceof TableLayout ? (ViewGroup) view : (ViewGroup) ((ViewGroup) view).getChildAt(0);
        List<String> texts = new ArrayList<>();
        // Flattens row by row, so two rows of five cells give ten strings, with the second row
        // starting at index 5; a cell that is not a TextView makes the cast throw.
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                texts.add(((TextView) row.getChildAt(c)).getText().toString());
            }
        }
        return texts;
    }

    private static List<String> titles(Activity activity) {
        // The asserts pair each title here with the row of table D at the same position.
        return texts(activity, R.id.id_vScrollView_tableC);
    }

    private static void applyFilters(AlertDialog dialog, String from, String to) {
        ((EditText) dialog.findViewById(R.id.labelScheduledDateFromEntryFieldInMRequests)).setText(from);
        ((EditText) dialog.findViewById(R.id.labelScheduledDateToEntryFieldInMRequests)).setText(to);
        // Idling the main looper lets any work posted by the click run before the caller checks
        // the dialogs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAndFiltersTheUsersRequests() throws Exception {
        syncedRequests();
        // setup() takes the activity through create, start and resume, so the tables are filled
        // before the first assert.
        MaintenanceRequestsActivity activity = Robolectric.buildActivity(MaintenanceRequestsActivity.class).setup().get();

        // open requests assigned to or created by tbaker, ordered by asset
        assertEquals(Arrays.asList("Carousel inspection", "Screen flickers"), titles(activity));
        // Each row of table D has five cells: asset, a date, status, assignee, and a fifth cell
        // that is empty for open requests; after the refresh below, index 4 is that fifth cell of
        // the first row.
        assertEquals(Arrays.asList("Carousel", "01-Mar-2026", "Open", "Ann Lee", "",
                "Racing Sim", "01-Mar-2026", "Open", "Tom Baker", ""), texts(activity, R.id.id_hScrollView_tableD));

        select(activity, R.id.assetsSpinnerInMRequests, "Racing Sim");
        click(activity, R.id.searchInMRequests);
        // Only job 5 sits on that asset, so it is the single match.
        assertEquals(Arrays.asList("Screen flickers"), titles(activity));

        select(activity, R.id.statusSpinnerInMRequests, "Closed");
        click(activity, R.id.searchInMRequests);
        // Job 6 is the only closed request and is on another asset, so nothing matches; header
        // table A then holds just the no-requests message.
        assertEquals(Arrays.asList(), titles(activity));
        assertEquals(Arrays.asList(activity.getString(R.string.noReqsFoundMessage)), texts(activity, R.id.id_tableA_columnHeader));

        click(activity, R.id.refreshInMRequests);
        // Refresh no longer restricts by asset or status, so closed job 6 returns; it comes first,
        // being on asset 1. Its close date shows in the same day-month-year form as the other date
        // cells.
        assertEquals(Arrays.asList("Puck stuck", "Carousel inspection", "Screen flickers"), titles(activity));
        assertEquals("03-Mar-2026", texts(activity, R.id.id_hScrollView_tableD).get(4));

        // More Filters: priority Low, scheduled from/to; a From date after the To date is refused
        click(activity, R.id.moreFiltersInMRequests);
        // Here the latest dialog is the More Filters dialog; its spinner lives in the dialog's
        // window, so the View overload of select is used.
        AlertDialog filters = ShadowAlertDialog.getLatestAlertDialog();
        select(filters.getWindow().getDecorView(), R.id.labelPrioritySpinnerInMRequests, "Low");
        applyFilters(filters, "10-Mar-2026", "01-Mar-2026");
        // dialogMessage reads the newest dialog, so this check confirms the range warning is a
        // separate dialog before its message is read.
        assertNotSame(filters, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.scheduledDateRangeInvalidMessage),
                dialogMessage());
        assertTrue(filters.isShowing());
        assertNull(activity.findViewById(R.id.moreFiltersInMRequests).getTag());
        // Once the range is valid, the dialog closes. The next Search keeps only job 7: job 6 is
        // Low but scheduled before the From date, and job 5 is High.
        applyFilters(filters, "04-Mar-2026", "09-Mar-2026");
        assertFalse(filters.isShowing());
        click(activity, R.id.searchInMRequests);
        assertEquals(Arrays.asList("Carousel inspection"), titles(activity));

        TextView toggle = activity.findViewById(R.id.minimizeOrMaximizeFiltersInMRequests);
        // Collapsing the filters gives the request table the full-screen height taken from
        // resources, so more rows fit.
        click(activity, R.id.minimizeOrMaximizeFiltersInMRequests);
        assertEquals(View.GONE, activity.findViewById(R.id.maintenanceRequestsScreenFiltersSView).getVisibility());
        assertEquals("+", toggle.getText().toString());
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_fullScreen_height),
                activity.findViewById(R.id.mRequestsTableRelLyt).getLayoutParams().height);
        click(activity, R.id.minimizeOrMaximizeFiltersInMRequests);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maintenanceRequestsScreenFiltersSView).getVisibility());
        assertEquals("-", toggle.getText().toString());

        click(activity, R.id.closeInMRequests);
        // Robolectric records the started intent instead of launching it, so only its target class
        // can be checked.
        assertEquals(MaintenanceMainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the title cell of the listed request and opens the screen it starts. */
    private MaintenanceRequestActivity open(MaintenanceRequestsActivity list, String title) {
        // Every title row is scanned and each matching cell is tapped; a duplicated title would
        // fire more than one click.
        ViewGroup table = (ViewGroup) ((ViewGroup) list.findViewById(R.id.id_vScrollView_tableC)).getChildAt(0);
        for (int r = 0; r < table.getChildCount(); r++) {
            View cell = ((TableRow) table.getChildAt(r)).getChildAt(0);
            if (((TextView) cell).getText().toString().equals(title)) {
                cell.performClick();
            }
        }
        // getNextStartedActivity takes the oldest recorded intent off the queue, so each call gets
        // the intent its own tap produced; the new activity is built with it and loads whatever it
        // carries.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(MaintenanceRequestActivity.class, intent).setup().get();
    }

    @Test
    public void opensAndUpdatesARequest() throws Exception {
        syncedRequests();
        MaintenanceRequestsActivity list = Robolectric.buildActivity(MaintenanceRequestsActivity.class).setup().get();

        // created by another user: the request fields are locked, the resolution fields are not
        MaintenanceRequestActivity other = open(list, "Screen flickers");
        assertEquals("Screen flickers", text(other, R.id.labelTitleValue));
        assertFalse(other.findViewById(R.id.labelTitleValue).isEnabled());
        assertFalse(other.findViewById(R.id.labelAssetNameEntryFieldInMReq).isEnabled());
        assertFalse(other.findViewById(R.id.assignedToEntryFieldInMRequest).isEnabled());
        assertTrue(other.findViewById(R.id.statusEntryFieldInMRequest).isEnabled());

        // Job 7 was created by the user whose name is in slot 0, so unlike job 5 its title field
        // is enabled; the scheduled date is shown with its time in day-month-year form.
        MaintenanceRequestActivity request = open(list, "Carousel inspection");
        assertEquals("Carousel", text(request, R.id.labelAssetNameEntryFieldInMReq));
        assertEquals("Inspection", text(request, R.id.reqTypeEntryFieldInMRequest));
        assertEquals("Low", text(request, R.id.priorityEntryFieldInMRequest));
        assertEquals("Open", text(request, R.id.statusEntryFieldInMRequest));
        assertEquals("Ann Lee", text(request, R.id.assignedToEntryFieldInMRequest));
        assertEquals("Details of Carousel inspection", text(request, R.id.labelRequestDetailValue));
        assertEquals("01-Mar-2026 09:30:00", text(request, R.id.labelRequestDateValue));
        assertEquals("08-Mar-2026 09:00:00", text(request, R.id.labelScheduledDateInMaintenanceReqValue));
        assertEquals("7", text(request, R.id.labelRequestIdValue));
        assertTrue(request.findViewById(R.id.labelTitleValue).isEnabled());

        // The pending row below holds asset 3 and user 2 together with these names, which ties the
        // chosen spinner items to those ids.
        select(request, R.id.labelAssetsSpinnerInMReq, "Racing Sim");
        select(request, R.id.labelStatusSpinnerInMReq, "Closed");
        select(request, R.id.labelAssignedToSpinnerInMReq, "Tom Baker");
        ((EditText) request.findViewById(R.id.labelResolutionValue)).setText("Replaced the bearing");
        click(request, R.id.labelCommentsEntryField);
        // The comment dialog's edit text is found by the id 1001 the screen gives it; the final
        // assert shows its text is added after the existing comment rather than replacing it.
        AlertDialog comment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) comment.findViewById(1001)).setText("checked again");
        comment.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(request, R.id.saveMaintenanceRequest);
        assertEquals(request.getString(R.string.updateReqSuccessMessage),
                dialogMessage());

        // the updated row waits for the next sync's push
        JobsList pending = pendingJobs(ctx);
        // A single pending row shows the save wrote one entry and left the other seeded requests
        // untouched in the pending list.
        assertEquals(1, pending.size());
        MaintenanceJobDTO saved = pending.get(0);
        assertEquals(7, saved.getMaintChklstdetId());
        assertEquals(3, saved.getAssetId());
        assertEquals("Racing Sim", saved.getAssetName());
        assertEquals(CLOSED, saved.getStatus());
        // Setting the status to Closed stamps a close date in the stored yyyy-MM-dd HH:mm:ss form;
        // only its format is checked, so the test does not depend on the clock.
        assertTrue(saved.getChecklistCloseDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(2, saved.getAssignedUserId());
        assertEquals("Tom Baker", saved.getAssignedTo());
        assertEquals("Replaced the bearing", saved.getResolution());
        // The creation date is kept as seeded.
        assertEquals("2026-03-01 09:30:00", saved.getCreationDate());
        // Comments hold one entry per line as timestamp, hyphen, text; the seeded entry stays
        // first. The actual comments are the failure message.
        assertTrue(saved.getComments(), saved.getComments().matches(
                "2026-03-01 09:30:00-first look\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d-checked again"));
    }

    @Test
    public void beforeAnySyncTheScreenAsksForOne() throws Exception {
        // This test stores no master data and no jobs, so the screen opens on empty local tables
        // and asks for a sync even though the slot 0 value is set.
        Robolectric.buildActivity(MaintenanceRequestsActivity.class).setup();

        assertEquals(ctx.getString(R.string.userNotPresentPlzSync),
                dialogMessage());
    }
}
