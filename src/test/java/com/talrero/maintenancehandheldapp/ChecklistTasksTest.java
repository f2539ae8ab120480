/*
 * Drives the maintenance handheld app's task list and service request screens under Robolectric
 * against a locally started back office server. Each test begins from a setup that stores a test
 * login id and the server addresses in preferences, then runs a full sync so the synced jobs are
 * in the local tables; the server is stopped afterwards. Tests click through the activities with
 * shared helpers and check the rows shown, the dialogs raised and the jobs waiting in the pending
 * table. Some tests end with a second sync that must leave that table empty.
 */
package com.talrero.maintenancehandheldapp;

import static com.talrero.maintenancehandheldapp.LocalTables.pendingJobs;
import static com.talrero.maintenancehandheldapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talrero.checklistdetail.data.JobsList;
import com.talrero.checklistdetail.data.MaintenanceJobDTO;
import com.talrero.checklistdetail.loadvalue.CheckListDetailDataSource;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import backoffice.BackOfficeServer;
import carddevice.CardDevice;

/**
 * Checklist tasks (search, complete with card and remarks, raise a service request) on
 * the data a sync against the replacement back office stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ChecklistTasksTest {

	/**
	 * Started fresh in setup and stopped in teardown, so each test syncs against its own server
	 * instance.
	 */
	private BackOfficeServer server;
	private PreferencesHandler prefs;

	/**
	 * Preferences and network state are set before sync() opens the sync screen, so the sync runs
	 * with the login already stored.
	 */
	@Before
	public void syncAsTbaker() throws Exception {
		server = BackOfficeServer.start();
		prefs = new PreferencesHandler(RuntimeEnvironment.getApplication());
		prefs.saveSharedPrefProperty(0, "tbaker");
		// Slot 2 gets the bare server address and slot 84 gets the same address with a trailing
		// slash.
		prefs.saveSharedPrefProperty(2, server.address());
		prefs.saveSharedPrefProperty(84, server.address() + "/");
		prefs.saveSharedPrefProperty(108, "2000-01-01 00:00:00");
		prefs.saveSharedPrefProperty(109, "1000");
		prefs.saveSharedPrefProperty(20, "LF Wedge");
		onWifi(RuntimeEnvironment.getApplication());
		sync();
	}

	@After
	public void stopServer() {
		server.stop();
		Thread.setDefaultUncaughtExceptionHandler(null);   // FoundationActivity's crash handler ends the process
	}

	/**
	 * Walks the search filters in turn and checks the visible task names after each search. Filter
	 * state carries over between steps, so the asset spinner is set back to --Select-- before the
	 * status search to stop the asset filter from applying.
	 */
	@Test
	public void taskSearchListsOpenJobsAndFilters() throws Exception {
		ActivityController<TaskDetailActivity> controller = Robolectric.buildActivity(TaskDetailActivity.class).setup();
		TaskDetailActivity tasks = controller.get();
		assertEquals(Arrays.asList("Clean table surface", "Check safety belts"), taskNames(tasks));

		select(tasks, R.id.labelAssetsSpinner, "Carousel");
		click(tasks, R.id.searchTasks);
		assertEquals(Arrays.asList("Check safety belts"), taskNames(tasks));

		select(tasks, R.id.labelAssetsSpinner, "--Select--");
		select(tasks, R.id.labelStatusSpinner, "Closed");
		click(tasks, R.id.searchTasks);
		assertEquals(Arrays.asList("Test steering wheel"), taskNames(tasks));

		select(tasks, R.id.labelStatusSpinner, "Open");
		// The More Filters dialog is reopened for each change, and its positive button applies the
		// values before the next search.
		AlertDialog filters = moreFilters(tasks);
		filterValue(filters, R.id.labelTaskName, EditText.class).setText("Clean");
		filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(tasks, R.id.searchTasks);
		assertEquals(Arrays.asList("Clean table surface"), taskNames(tasks));

		filters = moreFilters(tasks);
		filterValue(filters, R.id.labelTaskName, EditText.class).setText("");
		((EditText) filters.findViewById(R.id.labelScheduledDateFromEntryFieldInTaskDetail)).setText("01-Feb-2026");
		((EditText) filters.findViewById(R.id.labelScheduledDateToEntryFieldInTaskDetail)).setText("02-Feb-2026");
		filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(tasks, R.id.searchTasks);
		// With no match, the first row of the header table shows the not-found message and no task
		// rows remain.
		TableLayout header = tasks.findViewById(R.id.taskDetailHeaderTableLayout);
		assertEquals(tasks.getString(R.string.noTasksFoundMessage),
				((TextView) ((TableRow) header.getChildAt(0)).getChildAt(0)).getText().toString());
		assertTrue(taskNames(tasks).isEmpty());

		filters = moreFilters(tasks);
		filterValue(filters, R.id.isJobPastDueDate, CheckBox.class).setChecked(true);
		filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(tasks, R.id.searchTasks);
		assertEquals(Arrays.asList("Clean table surface"), taskNames(tasks));

		// Refresh yields three rows: the two open tasks plus the closed one seen above.
		click(tasks, R.id.refreshInTaskDetail);
		assertEquals(3, taskNames(tasks).size());

		click(tasks, R.id.closeInTaskDetail);
		assertEquals(MaintenanceMainActivity.class.getName(),
				shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());

		// Storing a login id that is absent from the synced data makes a newly built task screen
		// show the please-sync dialog.
		prefs.saveSharedPrefProperty(0, "newhire");
		Robolectric.buildActivity(TaskDetailActivity.class).setup();
		assertTrue(dialogMessage().contains(tasks.getString(R.string.userNotPresentPlzSync)));
	}

	/**
	 * Adds 58 copies of a synced open job, each with a new id counted up from 1000 and its own
	 * name, which gives 60 open jobs with the two from sync. The first load shows 50 and Show More
	 * adds the remaining 10. The set check proves no row repeats, and the button hides once
	 * nothing is left.
	 */
	@Test
	public void showMoreRowsAddsTheNextPage() throws Exception {
		CheckListDetailDataSource jobs = new CheckListDetailDataSource(RuntimeEnvironment.getApplication());
		jobs.open();
		Gson gson = new Gson();
		MaintenanceJobDTO synced = openJob(jobs, "Clean table surface");
		for (int i = 0; i < 58; i++) {
			// Copying through a Gson JSON tree keeps every other field of the synced job while the
			// id and task name are overwritten.
			JsonObject copy = gson.toJsonTree(synced).getAsJsonObject();
			copy.addProperty("maintChklstdetId", 1000 + i);
			copy.addProperty("taskName", "Extra task " + i);
			jobs.createJobs(gson.fromJson(copy, MaintenanceJobDTO.class), "Y");
		}
		jobs.close();

		TaskDetailActivity tasks = Robolectric.buildActivity(TaskDetailActivity.class).setup().get();
		Button showMoreRows = tasks.findViewById(R.id.showMoreRows);
		assertEquals(50, taskNames(tasks).size());
		assertEquals(View.VISIBLE, showMoreRows.getVisibility());

		showMoreRows.performClick();
		List<String> names = taskNames(tasks);
		assertEquals(60, names.size());
		assertEquals(60, new HashSet<String>(names).size());
		assertEquals(View.GONE, showMoreRows.getVisibility());
	}

	/**
	 * Covers card-gated completion. A wrong card leaves the row untagged, and the right card opens
	 * the remarks dialog. Saving then stores both completions in the pending table before sync
	 * pushes them out.
	 */
	@Test
	public void completeTasksWithCardAndRemarksAndSyncPushesThem() throws Exception {
		TaskDetailActivity tasks = Robolectric.buildActivity(TaskDetailActivity.class).setup().get();
		click(tasks, R.id.saveInTaskDetail);
		assertEquals(tasks.getString(R.string.checkJobsBeforeSaveMessage), dialogMessage());

		row(tasks, "Check safety belts").getChildAt(2).performClick();
		assertEquals("Please tap card.", dialogMessage());
		CardDevice.present("0009999999");
		// The card result is awaited by polling the dialog text, so the test waits instead of
		// checking at once.
		waitFor(() -> dialogMessage().contains("doesn't match Task card"));
		assertNull(row(tasks, "Check safety belts").getChildAt(1).getTag());

		row(tasks, "Check safety belts").getChildAt(2).performClick();   // each read ends the card search; marking the task starts it again
		CardDevice.present("0004127740");
		// Waits until the latest dialog both has a positive button and carries the remarks title,
		// so the card prompt dialog is not mistaken for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& tasks.getString(R.string.enterRemarks).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog remarks = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(remarks).getView()).setText("Belts worn, replaced two");
		remarks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the OK click posted to the main looper, so the row's tag is set
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(row(tasks, "Check safety belts").getChildAt(1).getTag());
		// No card is presented for this task, yet the save below still counts it among the pending
		// jobs.
		row(tasks, "Clean table surface").getChildAt(2).performClick();

		click(tasks, R.id.saveInTaskDetail);
		assertEquals(tasks.getString(R.string.updateJobsSuccessMessage), dialogMessage());
		JobsList pending = pendingJobs(RuntimeEnvironment.getApplication());
		assertEquals(2, pending.size());
		// Status, close date and updater are checked on both jobs; the card number and remarks are
		// checked only on the job completed with a card.
		for (int i = 0; i < pending.size(); i++) {
			MaintenanceJobDTO job = pending.get(i);
			assertEquals(102, job.getStatus());
			assertFalse(job.getChecklistCloseDate().isEmpty());
			assertEquals("tbaker", job.getLastUpdatedBy());
			if (job.getTaskName().equals("Check safety belts")) {
				assertEquals("0004127740", job.getCardNumber());
				assertEquals("Belts worn, replaced two", job.getChklistRemarks());
			}
		}

		sync();
		// After a successful sync, pendingJobs returns null rather than an empty list.
		assertNull(pendingJobs(RuntimeEnvironment.getApplication()));
	}

	/** Completion was written as "true" while the table reads "Y" as completed. */
	@Test
	public void completedTaskStaysCompleted() throws Exception {
		TaskDetailActivity tasks = Robolectric.buildActivity(TaskDetailActivity.class).setup().get();
		row(tasks, "Clean table surface").getChildAt(2).performClick();
		click(tasks, R.id.saveInTaskDetail);

		select(tasks, R.id.labelStatusSpinner, "Closed");
		click(tasks, R.id.searchTasks);
		TableRow cleaned = row(tasks, "Clean table surface");
		// Cells 0 and 2 are disabled on the completed row, and the row's tag is the job whose
		// value reads Y.
		assertFalse(cleaned.getChildAt(0).isEnabled());
		assertFalse(cleaned.getChildAt(2).isEnabled());
		assertEquals("Y", ((MaintenanceJobDTO) cleaned.getTag()).getChklistValue());
	}

	/**
	 * Raising a request from a task prefills the asset, status, title and contact from that task
	 * and the login. Saving with no request type is refused. A full save with a captured image
	 * stores one pending job, and sync uploads it together with its file.
	 */
	@Test
	public void raiseServiceRequestFromTaskAndSyncPushesIt() throws Exception {
		MaintenanceRequestActivity request = openRequestFromTask("Clean table surface");
		assertEquals("Air Hockey 1", selected(request, R.id.labelAssetsSpinnerInMReq));
		assertEquals("Open", selected(request, R.id.labelStatusSpinnerInMReq));
		assertEquals("Clean table surface", text(request, R.id.labelTitleValue));
		assertEquals("tbaker", text(request, R.id.labelContactPersonValue));

		click(request, R.id.saveMaintenanceRequest);
		assertEquals(request.getString(R.string.selectReqTypeMessage), dialogMessage());
		assertNull(pendingJobs(RuntimeEnvironment.getApplication()));

		fillRequest(request);
		// Registers the stub provider under the MediaStore authority before the camera intent is
		// sent.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(request, R.id.attachReqImage);
		ShadowActivity.IntentForResult camera = shadowOf(request).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test acts as the camera: it writes an 8 by 8 PNG to the path the app put in
		// EXTRA_OUTPUT, then delivers RESULT_OK with no data.
		File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(request).receiveResult(camera.intent, Activity.RESULT_OK, null);
		String imageName = text(request, R.id.labelReqImageEntryField);
		assertEquals(picture.getName(), imageName);
		click(request, R.id.viewReqImage);
		assertNotNull(((ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getDrawable());

		click(request, R.id.saveMaintenanceRequest);
		assertEquals(request.getString(R.string.raiseReqSuccessMessage), dialogMessage());
		JobsList pending = pendingJobs(RuntimeEnvironment.getApplication());
		assertEquals(1, pending.size());
		MaintenanceJobDTO raised = pending.get(0);
		assertEquals(-1, raised.getMaintChklstdetId());
		assertEquals(402, raised.getMaintJobType());
		assertEquals(101, raised.getStatus());
		assertEquals(1, raised.getAssetId());
		assertEquals(imageName, raised.getImageName());

		sync();
		assertNull(pendingJobs(RuntimeEnvironment.getApplication()));
		// The image name recorded on the job is the file name the server keeps, so the upload
		// lands under server.files() with that name.
		assertTrue(new File(server.files(), imageName).isFile());
	}

	/** A comment typed on a new request was dropped because there was no history yet. */
	@Test
	public void commentOnNewRequestIsKept() throws Exception {
		MaintenanceRequestActivity request = openRequestFromTask("Clean table surface");
		fillRequest(request);
		((Button) request.findViewById(R.id.labelCommentsEntryField)).setText("Surface needs resealing");
		click(request, R.id.saveMaintenanceRequest);
		// Only the suffix is checked, because the stored comment carries a prefix ending in a dash
		// before the typed text.
		assertTrue(pendingJobs(RuntimeEnvironment.getApplication()).get(0).getComments().endsWith("-Surface needs resealing"));
	}

	// ---- helpers ----

	/** The platform's media scanner, which the system asks about a camera's file:// output (targetSdk < 30). */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call by returning a Bundle whose EXTRA_STREAM is a file Uri for the given
		 * path; the method and extras are ignored.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * The remaining provider methods are inert stubs: create succeeds, queries return null and
		 * writes change zero rows.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Opens the sync screen, presses sync and requires the success caption as the dialog title, so
	 * any other outcome fails the calling test or setup.
	 */
	private void sync() throws Exception {
		SyncActivity sync = openSync();
		assertEquals(sync.getString(R.string.jobsSyncSuccessCaption), title(pressSync(sync)));
	}

	private MaintenanceRequestActivity openRequestFromTask(String taskName) {
		TaskDetailActivity tasks = Robolectric.buildActivity(TaskDetailActivity.class).setup().get();
		// Cell 0 of the task row starts the request screen, and that same started intent is used
		// to build the request activity.
		row(tasks, taskName).getChildAt(0).performClick();
		Intent raise = shadowOf(tasks).getNextStartedActivity();
		return Robolectric.buildActivity(MaintenanceRequestActivity.class, raise).setup().get();
	}

	/**
	 * Fills the fields a save needs. The scheduled date is set 86400000 ms (24 hours) ahead, in
	 * dd-MMM-yyyy HH:mm:ss form.
	 */
	private void fillRequest(MaintenanceRequestActivity request) {
		select(request, R.id.labelRequestTypeSpinnerInMReq, "Repair");
		select(request, R.id.labelPrioritySpinnerInMReq, "High");
		// Picks the spinner's second entry by position, whatever its text, so the test does not
		// depend on synced names.
		select(request, R.id.labelAssignedToSpinnerInMReq, ((Spinner) request.findViewById(R.id.labelAssignedToSpinnerInMReq))
				.getItemAtPosition(1).toString());
		((EditText) request.findViewById(R.id.labelRequestDetailValue)).setText("Table surface is scratched");
		((EditText) request.findViewById(R.id.labelScheduledDateInMaintenanceReqValue)).setText(
				new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L)));
	}

	private static MaintenanceJobDTO openJob(CheckListDetailDataSource jobs, String taskName) throws Exception {
		// Looks up synced jobs by task name, passing -1 and empty strings for the other arguments,
		// and takes the first match.
		JobsList all = jobs.fetchUserJobs(-1, 401, -1, -1, -1, -1, taskName, "", "", "", false, "");
		return all.get(0);
	}

	private static AlertDialog moreFilters(Activity activity) {
		click(activity, R.id.moreFiltersInTaskDetail);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The entry next to a filter label in the More Filters dialog. */
	private static <T extends View> T filterValue(AlertDialog filters, int labelId, Class<T> type) {
		// The label's parent holds the entry at child index 1. A view of another class makes the
		// cast throw ClassCastException.
		return type.cast(((ViewGroup) filters.findViewById(labelId).getParent()).getChildAt(1));
	}

	private static String selected(Activity activity, int spinnerId) {
		return ((Spinner) activity.findViewById(spinnerId)).getSelectedItem().toString();
	}

	/**
	 * Reads column 1 of every row in the rows table, in display order.
	 */
	private static List<String> taskNames(Activity activity) {
		TableLayout rows = activity.findViewById(R.id.taskDetailRowsTableLayoutRows);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			names.add(((TextView) ((TableRow) rows.getChildAt(i)).getChildAt(1)).getText().toString());
		}
		return names;
	}

	private static TableRow row(Activity activity, String taskName) {
		TableLayout rows = activity.findViewById(R.id.taskDetailRowsTableLayoutRows);
		// An unknown task name gives indexOf -1, and getChildAt(-1) returns null, so callers then
		// fail with NullPointerException.
		return (TableRow) rows.getChildAt(taskNames(activity).indexOf(taskName));
	}
}
