/*
 * Runs the handheld screen where the logged-in user searches their maintenance jobs, marks them
 * done and saves them. onCreate first resolves the user id and the job, open and closed look-up
 * ids. It then picks a card reader, fills the asset and status filters and clicks the search
 * button, which queries CheckListDetailDataSource and builds table rows fifty at a time. Each row
 * carries its MaintenanceJobDTO as its tag, and its cells hold per-row state in their own tags:
 * the completion mark on the task name cell, the tapped card number on the status cell and the
 * remarks text on the remarks cell. Marking a job runs through validateRowsJob (status click, then
 * a card tap if the job requires one, then remarks if they are mandatory), and handleUpdateJobs
 * rechecks those rules before writing each marked job as closed.
 */
package com.talrero.maintenancehandheldapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrero.asset.data.AssetsList;
import com.talrero.asset.data.GenericAssetDTO;
import com.talrero.asset.loadvalue.AssetDataSource;
import com.talrero.checklistdetail.data.JobsList;
import com.talrero.checklistdetail.data.MaintenanceJobDTO;
import com.talrero.checklistdetail.loadvalue.CheckListDetailDataSource;
import com.talrero.lookups.data.MaintenanceLookUpValueList;
import com.talrero.lookups.loadvalue.LookUpDataSource;
import com.talrero.parafaithhlibrary.card.CardReader;
import com.talrero.parafaithhlibrary.card.HFI2CCardReaderWriter;
import com.talrero.parafaithhlibrary.card.HFNFCCardReader;
import com.talrero.parafaithhlibrary.card.LFA125CardReader;
import com.talrero.parafaithhlibrary.card.LFESWCardReader;
import com.talrero.parafaithhlibrary.card.LFWedgeCardReader;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;
import com.talrero.users.loadvalue.UserDataSource;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Screen state lives partly in these fields and partly in view tags, so row cells must keep their
 * child order (0 raise request, 1 task name, 2 status, 3 remarks), which the handlers read with
 * getChildAt.
 */
public class TaskDetailActivity extends FoundationActivity {

	/**
	 * Static, so every instance of this activity shares them; only setupIntent assigns them, and
	 * onResume and onPause use them to turn NFC foreground dispatch on and off.
	 */
	private static NfcAdapter mAdapter;
	private static PendingIntent mPendingIntent;
	private static IntentFilter[] mFilters;

	/**
	 * Each data source is created, opened and closed around a single use;
	 * checkListDetailDataSource is reassigned by both the search and the save, and each of those
	 * closes it in its own finally block.
	 */
	private CheckListDetailDataSource checkListDetailDataSource = null;
	private UserDataSource userDataSource = null;
	private LookUpDataSource lookUpDataSource = null;
	private AssetDataSource assetDataSource = null;
	/**
	 * Holds the "tap card" dialog so that a new card request or an arriving card number can
	 * dismiss it first.
	 */
	private AlertDialog currentAlertOnScreen = null;
	/**
	 * Status cell of the row that is waiting for a card; handleCardNumber writes the tapped number
	 * into its tag. It is not cleared afterwards, so a later tap still targets the last requested
	 * row.
	 */
	private TextView currentSelectedTaskStatusField = null;
	/**
	 * -1 means "not found" for the user and each look-up id; onCreate aborts the screen load on
	 * any -1, and handleTaskSearch refuses to search while userId is -1.
	 */
	private int userId = -1;
	private int jobLookUpId = -1;
	/**
	 * closedLookUpValueId becomes the status of every job saved by handleUpdateJobs, while
	 * openLookUpValueId is the status the filter spinner preselects at load.
	 */
	private int closedLookUpValueId = -1;
	private int openLookUpValueId = -1;
	/**
	 * dbDateFormat ("yyyy-MM-dd HH:mm:ss") formats the dates sent to the query and the timestamps
	 * written on save; screenDateFormat ("dd-MMM-yyyy") formats and parses the text in the date
	 * fields.
	 */
	private SimpleDateFormat dbDateFormat = null;
	private SimpleDateFormat screenDateFormat = null;
	/**
	 * Page size for the table and the running count of rows added since the last search. With 50
	 * rows shown, lastRowIndex is 50 and is also the list offset where the next page starts.
	 */
	private int maxRowsToShow = 50;
	private int lastRowIndex = 0;
	private DeviceEnvironment devEnvironment;
	private CardReader cardReader;
	private PreferencesHandler preferencesHandler;
	/**
	 * Same pattern as screenDateFormat, so text written by convertToDatePickerFormat parses back
	 * here when the picker reopens and when earlier filters are restored.
	 */
	private SimpleDateFormat datePickerDateFormat = new SimpleDateFormat(
			"dd-MMM-yyyy");
	/**
	 * Result of the last search; handleShowMoreRows slices its next page from this list, so it
	 * must stay in step with lastRowIndex.
	 */
	private JobsList filteredJobsList;
	/**
	 * The date field that the open date picker writes into; it is chosen from the id of the
	 * clicked picker button.
	 */
	EditText currentEditText = null;
	/**
	 * The filter dialog, kept as a field so its overridden OK listener can dismiss it once
	 * validation passes.
	 */
	AlertDialog searchFilterAlertObject;

	public static final int TASK_COMPLETED = 1;// Tag value marking a task as
												// completed

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before any findViewById below, including those inside
		// loadScreenSpinners and the search click.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskdetailscreen);
		// Slot 0 of these preferences is read as the login id, both here and when saving jobs.
		preferencesHandler = new PreferencesHandler(TaskDetailActivity.this);
		try {
			dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			screenDateFormat = new SimpleDateFormat("dd-MMM-yyyy");

			// An empty or unknown login id makes getUserId yield -1, which the check after this
			// block turns into the "please sync" failure.
			String loginId = preferencesHandler
					.getSharedPreferenceValue(0);
			/* Fetch user id */
			try {
				// The user source is opened only for this lookup; the finally block closes it
				// whether the lookup succeeds or throws.
				userDataSource = new UserDataSource(TaskDetailActivity.this);
				userDataSource.open();
				userId = userDataSource.getUserId(loginId);
			} catch (Exception ex) {
				// The inner catch prefixes a screen-specific message and rethrows, so the outer
				// handler shows one alert that names the failing step.
				throw new Exception(getResources().getString(
						R.string.userIdFetchFailedMessage)
						+ ex.getMessage());
			} finally {
				userDataSource.close();
			}
			// Stops the load before look-ups, card reader and spinners are set up, so the screen
			// stays empty with only the failure alert.
			if (userId == -1)
				throw new Exception(getResources().getString(
						R.string.userNotPresentPlzSync));

			/* Fetch look up ids */
			try {
				lookUpDataSource = new LookUpDataSource(
						TaskDetailActivity.this);
				lookUpDataSource.open();
				// All three ids are needed later: the job id filters the search, the closed id is
				// written on save, and the open id selects the default status.
				jobLookUpId = lookUpDataSource
						.fetchLookUpId(LookUpDataSource.LOOKUP_VALUE_JOB);
				closedLookUpValueId = lookUpDataSource
						.fetchLookUpId(LookUpDataSource.LOOKUP_VALUE_CLOSED);
				openLookUpValueId = lookUpDataSource
						.fetchLookUpId(LookUpDataSource.LOOKUP_VALUE_OPEN);
			} catch (Exception ex) {
				throw new Exception(getResources().getString(
						R.string.serviceReqLUIdFetchFailedMessage)
						+ ex.getMessage());
			} finally {
				lookUpDataSource.close();
			}
			// Each missing id gets its own message, checked in a fixed order, so only the first
			// missing one is reported.
			if (jobLookUpId == -1)
				throw new Exception(getResources().getString(
						R.string.jobLUIdNotPresentMessage));
			if (closedLookUpValueId == -1)
				throw new Exception(getResources().getString(
						R.string.closedStatusLUIdNotPresentMessage));
			if (openLookUpValueId == -1)
				throw new Exception(getResources().getString(
						R.string.openStatusLUIdNotPresentMessage));

			// Catches its own exceptions and shows them as dialogs, so a card reader problem never
			// stops the spinners and search below from loading.
			initialiseCardReader();
			// Throws on failure, which skips the initial search and shows the screen-load-failed
			// alert instead.
			loadScreenSpinners();

			/* Trigger a search click so that the jobs are populated */
			Button searchButton = (Button) findViewById(R.id.searchTasks);
			// Fills the table through the same click path a user tap takes, after the status
			// spinner has been set to the open status.
			searchButton.performClick();
		} catch (SQLException ex) {
			// Reports database errors under the DB error caption; everything else, including the
			// wrapped messages from the blocks above, falls to the next catch.
			TalreroAlertDialog dBErrorAlertDBox = new TalreroAlertDialog(
					TaskDetailActivity.this,
					getResources().getString(R.string.DBErrorCaption),
					ex.getMessage());
			dBErrorAlertDBox.show();
		} catch (Exception ex) {
			TalreroAlertDialog screenLoadFailedAlert = new TalreroAlertDialog(
					TaskDetailActivity.this, getResources().getString(
							R.string.screenLoadFailedCaption), ""
							+ ex.getMessage());
			screenLoadFailedAlert.show();
		}
	}

	/**
	 * Chooses one CardReader implementation from what DeviceEnvironment reports and wires its
	 * callbacks to this activity. On an unknown or invalid reader type cardReader stays null, and
	 * every caller below checks for that before using it.
	 */
	private void initialiseCardReader() {
		try {
			devEnvironment = new DeviceEnvironment(getApplicationContext());
			// The branches are tested in order, so only the first reader type that matches is
			// used.
			if (devEnvironment.isCardReaderTypeValid()) {
				if (devEnvironment.isCardReaderLFWedge()) {// LF wedge card
															// reader found
					cardReader = new LFWedgeCardReader();
				} else if (devEnvironment.isCardReaderLFESW()) {// LF ESW card
																// reader found
					cardReader = new LFESWCardReader();
				} else if (devEnvironment.isCardReaderHFNFC()) {// HF NFC card
																// reader found
					cardReader = new HFNFCCardReader();
					// Only the HF NFC reader needs the pending intent and tag filter; onResume and
					// onPause enable dispatch only for this type.
					setupIntent();
				} else if (devEnvironment.isCardReaderHFI2C()) {// HF I2C card
																// reader found
					cardReader = new HFI2CCardReaderWriter();
				} else if (devEnvironment.isCardReaderLFA125()) {// LF (internal)
																	// card
																	// reader
																	// found
					cardReader = new LFA125CardReader(TaskDetailActivity.this);
				} else {
					// Returns before the callbacks are registered, leaving cardReader null so that
					// card searches are never started.
					TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(
							this, getResources().getString(
									R.string.CardReaderStartupCaption),
							getResources().getString(
									R.string.CardReaderStartupMsg));
					cardReaderValidationDBox.show();
					return;
				}

				// getMethod finds only public methods, so handleCardNumber and
				// handleCardSearchProgress must stay public and take a single String; renaming
				// either causes NoSuchMethodException, which the catch below reports.
				Method cardNumberHandler = TaskDetailActivity.class.getMethod(
						"handleCardNumber", new Class[] { String.class });
				// The reader is given the target object too, so it can call handleCardNumber on
				// this activity when a card is read.
				cardReader.setCardNumberRetrievedMethod(cardNumberHandler,
						TaskDetailActivity.this);

				Method cardSearchHandler = TaskDetailActivity.class.getMethod(
						"handleCardSearchProgress", new Class[] { String.class });
				cardReader.setCardNumberReadProgressMethod(cardSearchHandler,
						TaskDetailActivity.this);
			} else {
				// Shown when the configured reader type is not valid; no reader is created, so
				// card-validated jobs cannot be completed on this device.
				TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(
						this, getResources().getString(
								R.string.CardReaderStartupCaption), getResources()
								.getString(R.string.CardReaderUsageMsg));
				cardReaderValidationDBox.show();
			}
		} catch (Exception ex) {
			// Catches reflection failures and reader construction errors alike, and shows them
			// with an "Exception:" prefix.
			TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(
					this, getResources().getString(
							R.string.CardReaderStartupCaption), "Exception: "
							+ ex.getMessage());
			cardReaderValidationDBox.show();
		}
	}

	/**
	 * Fills the asset and status spinners, pairs each with an autocomplete field, and finally
	 * preselects the open status. Any failure is rethrown with a spinner-specific prefix, so
	 * onCreate shows a single load-failed alert.
	 */
	private void loadScreenSpinners() throws Exception {
		/* Load Assets spinner */
		try {
			// The asset source is closed right after the fetch, before the list is bound to any
			// view.
			assetDataSource = new AssetDataSource(TaskDetailActivity.this);
			assetDataSource.open();
			final AssetsList dbAssets = assetDataSource.fetchAllAssets();
			assetDataSource.close();
			// A null list means no assets are stored, which is reported as needing a sync rather
			// than showing an empty spinner.
			if (dbAssets == null) {
				throw new Exception(getResources().getString(
						R.string.noAssetsPlzSyncMessage));
			} else {
				// Add in a default --select-- value
				dbAssets.add(
						0,
						new GenericAssetDTO(-1, "--Select--", "", -1, -1, "",
								"", "", "", "", "", -1, 0, 0, 0, "N", "", "",
								"", -1, false, "", ""));
			}

			final Spinner assetNameSpinner = (Spinner) findViewById(R.id.labelAssetsSpinner);
			ArrayAdapter<GenericAssetDTO> assetAdaptor = new ArrayAdapter<GenericAssetDTO>(
					TaskDetailActivity.this,
					android.R.layout.simple_spinner_item, dbAssets.getList());
			assetAdaptor
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The spinner's adapter is backed by the full list including the placeholder, so
			// spinner positions equal list indexes.
			assetNameSpinner.setAdapter(assetAdaptor);

			final AutoCompleteTextView assetEntryField = (AutoCompleteTextView) findViewById(R.id.labelAssetNameEntryFieldInTaskDetails);
			// A threshold of 1 shows suggestions after the first typed character; the drop-down
			// spans the whole screen width.
			assetEntryField.setThreshold(1);
			assetEntryField.setDropDownWidth(getResources()
					.getDisplayMetrics().widthPixels);
			// The suggestions leave out the placeholder by taking subList(1, size), which still
			// holds the same asset objects as the full list.
			assetEntryField
					.setAdapter(new ArrayAdapter<GenericAssetDTO>(
							TaskDetailActivity.this,
							android.R.layout.simple_spinner_item, dbAssets
									.getList().subList(1,
											dbAssets.getList().size())));

			assetEntryField
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// Maps a picked suggestion back to the spinner. Because the sublist skips
						// index 0, the first suggestion is index 1 in the full list, and indexOf
						// on the full list gives that spinner position.
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Get selected selected GenericAssetDTO
							GenericAssetDTO item = (GenericAssetDTO) parent
									.getItemAtPosition(position);
							// Get its index, then select the item on the spinner
							int index = dbAssets.getList().indexOf(item);
							// Selecting on the spinner fires its item-selected listener, which
							// writes the asset name back into this field and closes the drop-down.
							assetNameSpinner.setSelection(index);
						}
					});
			// Touching the field resets the filter to the placeholder and clears the text, so the
			// user always types a fresh search.
			assetEntryField.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// if the element is currently selected, then that means
					// that onFocus listener will not get triggered.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						assetNameSpinner.setSelection(0);
						assetEntryField.setText("");
					}
					// Returning false lets the normal touch handling still run, so the field gets
					// focus and the keyboard as usual.
					return false;
				}
			});
			// A synthetic ACTION_DOWN runs the reset above once at load, leaving the field empty
			// and the spinner on the placeholder.
			assetEntryField.dispatchTouchEvent(MotionEvent.obtain(
					SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100,
					MotionEvent.ACTION_DOWN, 0, 0, 0));
			// Keeps the text field in step with the spinner whenever the spinner changes, whether
			// by a tap, an autocomplete pick or a setSelection call.
			assetNameSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							GenericAssetDTO item = (GenericAssetDTO) parent
									.getItemAtPosition(position);
							assetEntryField.setText(item.getAssetName());
							assetEntryField.dismissDropDown();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		} catch (Exception ex) {
			// Wraps any asset-spinner failure, including the missing-assets case above, under one
			// message prefix.
			throw new Exception(getResources().getString(
					R.string.assetSpinnerPopulateFailedMessage)
					+ ex.getMessage());
		}

		/* Load status spinner */
		try {
			// A fresh look-up source is opened for the status values; the one from onCreate was
			// already closed.
			lookUpDataSource = new LookUpDataSource(TaskDetailActivity.this);
			lookUpDataSource.open();
			final MaintenanceLookUpValueList statusLookUpsList = lookUpDataSource
					.fetchLookUp(LookUpDataSource.LOOKUP_STATUS);
			lookUpDataSource.close();
			// A null status list stops the load, and the message starts with the look-up name so
			// the user knows which look-up is missing.
			if (statusLookUpsList == null) {
				throw new Exception(LookUpDataSource.LOOKUP_STATUS
						+ getResources().getString(
								R.string.lookUpNotPresentPlzSyncMessage));
			} else {
				// Add in default "--Select--" entry
				statusLookUpsList.add(0, new LookupValuesDTO(-1, -1, "",
						"--Select--", "", false));
			}

			// Status positions follow the list with the placeholder first, so position 0 means "no
			// status filter" in handleTaskSearch.
			final Spinner statusSpinner = (Spinner) findViewById(R.id.labelStatusSpinner);
			ArrayAdapter<LookupValuesDTO> statusAdaptor = new ArrayAdapter<LookupValuesDTO>(
					TaskDetailActivity.this,
					android.R.layout.simple_spinner_item,
					statusLookUpsList.getList());
			statusAdaptor
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			statusSpinner.setAdapter(statusAdaptor);

			final AutoCompleteTextView statusEntryField = (AutoCompleteTextView) findViewById(R.id.labelStatusEntryFieldInTaskDetails);
			statusEntryField.setThreshold(1);
			statusEntryField.setDropDownWidth(getResources()
					.getDisplayMetrics().widthPixels);
			// As with assets, the suggestions skip the placeholder while sharing the same status
			// objects as the spinner list.
			statusEntryField.setAdapter(new ArrayAdapter<LookupValuesDTO>(
					TaskDetailActivity.this,
					android.R.layout.simple_spinner_item, statusLookUpsList
							.getList().subList(1,
									statusLookUpsList.getList().size())));

			statusEntryField
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							LookupValuesDTO item = (LookupValuesDTO) parent
									.getItemAtPosition(position);
							// indexOf on the full list turns a suggestion position into a spinner
							// position, one higher than its place in the suggestion list.
							int index = statusLookUpsList.getList().indexOf(
									item);
							statusSpinner.setSelection(index);
						}
					});
			// Same reset-on-touch as the asset field: the placeholder is selected and the text
			// cleared, and false keeps normal focus handling.
			statusEntryField.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// if the element is currently selected, then that means
					// that onFocus listener will not get triggered.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						statusSpinner.setSelection(0);
						statusEntryField.setText("");
					}
					return false;
				}
			});
			// Runs the touch reset once at load; the open-status selection made further down then
			// replaces the placeholder.
			statusEntryField.dispatchTouchEvent(MotionEvent.obtain(
					SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100,
					MotionEvent.ACTION_DOWN, 0, 0, 0));
			// Copies the chosen status text into the entry field and hides any open suggestions.
			statusSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							LookupValuesDTO item = (LookupValuesDTO) parent
									.getItemAtPosition(position);
							statusEntryField.setText(item.getLookupValue());
							statusEntryField.dismissDropDown();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			/* select 'open' status on status spinner */
			int statusIndex = -1;
			// The search starts at 1 to skip the placeholder and stops at the first entry whose
			// look-up value id equals the open id.
			for (int sIterator = 1; (statusIndex == -1)
					&& (sIterator < statusAdaptor.getCount()); sIterator++) {
				if (statusAdaptor.getItem(sIterator).getLookupValueId() == openLookUpValueId)
					statusIndex = sIterator;
			}
			// Without an open entry the default filter cannot be set, so the load fails instead of
			// searching with no status.
			if (statusIndex == -1)
				throw new Exception(
						getResources().getString(
								R.string.initialiseStatusOpenFailedMessage));
			// This selection is what makes the first automatic search show open jobs only.
			statusSpinner.setSelection(statusIndex);
		} catch (Exception ex) {
			// Wraps status-spinner failures, including the missing open status, under one message
			// prefix.
			throw new Exception(getResources().getString(
					R.string.statusSpinnerPopulationFailedMessage)
					+ ex.getMessage());
		}
	}

	/**
	 * Handles click of asset name spinner button
	 * 
	 * @param view
	 */
	public void handleOpenAssetSpinner(View view) {
		// performClick on a spinner opens its drop-down, so this button acts as the spinner's open
		// arrow.
		Spinner assetSpinner = (Spinner) findViewById(R.id.labelAssetsSpinner);
		assetSpinner.performClick();
	}

	/**
	 * Handles click of status spinner button
	 * 
	 * @param view
	 */
	public void handleOpenStatusSpinner(View view) {
		// Opens the status drop-down the same way as the asset button does.
		Spinner statusSpinner = (Spinner) findViewById(R.id.labelStatusSpinner);
		statusSpinner.performClick();
	}

	/**
	 * Handles click of date picker button
	 * 
	 * @param clickedDatePicker
	 *            - the button that fired this event
	 * @param scheduledDateFrom
	 *            - from date
	 * @param scheduledDateTo
	 *            - to date
	 */
	public void handleOpenDatePicker(View clickedDatePicker,
			final EditText scheduledDateFrom, final EditText scheduledDateTo) {
		try {
			// The picker button's id chooses which field receives the date. Any other id leaves
			// currentEditText unchanged; if it is still null, the next step throws and the outer
			// catch shows the "Date Picker - Error" alert.
			switch (clickedDatePicker.getId()) {
			case R.id.openScheduledDateFromPickerInTaskDetail:
				currentEditText = scheduledDateFrom;
				break;
			case R.id.openScheduledDateToPickerInTaskDetail:
				currentEditText = scheduledDateTo;
				break;
			}

			int currentYear;
			int currentMonth;
			int currentDay;
			// An empty field opens the picker on today's date; otherwise it opens on the date
			// already shown.
			if (currentEditText.getText().toString().equals("")) {
				Calendar calendar = Calendar.getInstance();
				currentYear = calendar.get(Calendar.YEAR);
				currentMonth = calendar.get(Calendar.MONTH);
				currentDay = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				/* Split the dd-MM-yyyy string */
				SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
				String selectedDateString = currentEditText.getText().toString();
				// Parses the "dd-MMM-yyyy" text; a ParseException falls to the outer catch, and no
				// picker opens.
				Date selectedDate = datePickerDateFormat
						.parse(selectedDateString);
				// Re-formats as "dd-MM-yyyy" and splits on "-", giving day, month and year as
				// numeric text.
				String splitDate[] = formatter.format(selectedDate)
						.split("-");
				// The picker wants a 0-based month, so a formatted month of 03 becomes 2; the "MM"
				// pattern yields only 01 to 12, so the subtracting branch is the one taken.
				currentYear = Integer.parseInt(splitDate[2]);
				if (Integer.parseInt(splitDate[1]) < 13)
					currentMonth = Integer.parseInt(splitDate[1]) - 1;
				else
					currentMonth = Integer.parseInt(splitDate[1]);
				currentDay = Integer.parseInt(splitDate[0]);
			}
			// On confirm, the listener writes the date and then checks the whole range; the dialog
			// only reports the result, and the filter takes effect later when the filter dialog's
			// OK is pressed.
			DatePickerDialog scheduledDateToPicker = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							try {
								// The chosen date is formatted as "dd-MMM-yyyy" before validation,
								// so the range check reads the text exactly as the user sees it.
								currentEditText.setText(convertToDatePickerFormat(
										year, monthOfYear, dayOfMonth));
								// Reads both fields after the update, so choosing either end can
								// trigger the from-after-to error.
								validateScheduledDate(scheduledDateFrom.getText()
										.toString(), scheduledDateTo.getText()
										.toString());
							} catch (Exception ex) {
								// On an invalid range only the field just edited is cleared, and
								// the other end keeps its value.
								currentEditText.setText("");
								TalreroAlertDialog invalidDate = new TalreroAlertDialog(
										TaskDetailActivity.this,
										getResources().getString(
												R.string.invalidDateCaption), ""
												+ ex.getMessage());
								invalidDate.show();
							}
						}
					}, currentYear, currentMonth, currentDay);
			// The dialog opens on the year, month and day worked out above.
			scheduledDateToPicker.show();
		} catch (Exception ex) {
			TalreroAlertDialog datePickerAlert = new TalreroAlertDialog(
					TaskDetailActivity.this, "Date Picker - Error", ""
							+ ex.getMessage());
			datePickerAlert.show();
		}
	}

	/**
	 * Checks if the supplied scheduled from and to date are valid
	 * 
	 * @param sDateFrom
	 *            - scheduled from date to be validated
	 * @param sDateTo
	 *            - scheduled to date to be validated
	 * @throws Exception
	 *             - validation failed
	 */
	private void validateScheduledDate(String sDateFrom, String sDateTo)
			throws Exception {
		// The check runs only when both ends are filled; a single date is always accepted.
		if ((sDateFrom.compareTo("") != 0) && (sDateTo.compareTo("") != 0)) {
			// The text is parsed with Date's String constructor; if it cannot be parsed, the
			// exception reaches the onDateSet catch, which clears the field.
			Date fromDate = new Date(sDateFrom);
			Date toDate = new Date(sDateTo);
			if (fromDate.after(toDate))
				throw new Exception(
						getResources()
								.getString(
										R.string.scheduledDateRangeInvalidMessage));
		}
	}

	/**
	 * Convert the data passed from date picker to the date format string shown
	 * on screen
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return date format
	 */
	private String convertToDatePickerFormat(int year, int month, int day) {
		// Zeroing the calendar first means the time of day comes from the epoch rather than from
		// now, so only year, month and day vary.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(year, month, day);
		Date date = cal.getTime();
		return screenDateFormat.format(date);
	}

	/**
	 * Minimize or maximize search filters on the screen
	 * 
	 * @param view
	 *            - the button that fired this click event
	 */
	public void minimizeOrMaximizeSearchFilters(View view) {
		// Toggles the filter strip and resizes the job table to match, using the "-" and "+" text
		// on the button as the visible state.
		HorizontalScrollView taskDetailScreenFilters = (HorizontalScrollView) findViewById(R.id.taskDetailScreenFiltersSView);
		RelativeLayout taskDetailTableRelLyt = (RelativeLayout) findViewById(R.id.TaskDetailTableRelLayoutWrapper);
		ViewGroup.LayoutParams taskDetailTableLayoutParams = taskDetailTableRelLyt
				.getLayoutParams();
		// When the filters become visible, the table shrinks to its normal height; when they are
		// hidden, it grows to the full-screen height from resources.
		if (taskDetailScreenFilters.getVisibility() == View.GONE) {
			taskDetailScreenFilters.setVisibility(View.VISIBLE);
			((TextView) view).setText("-");
			taskDetailTableLayoutParams
					.height = getResources()
					.getDimensionPixelOffset(
							R.dimen.TaskDetailScreen_taskDetailTable_height);
		} else {
			taskDetailScreenFilters.setVisibility(View.GONE);
			((TextView) view).setText("+");
			taskDetailTableLayoutParams
					.height = getResources()
					.getDimensionPixelOffset(
							R.dimen.TaskDetailScreen_taskDetailTable_fullScreen_height);
		}
	}

	/**
	 * Create table layout
	 * 
	 * @param jobsList
	 *            - jobs to be displayed on screen
	 * @param addToTable
	 *            - add rows to table layout
	 */
	public void createTableLayout(final JobsList jobsList, boolean addToTable) {
		// Draws one page of jobs. With addToTable false it clears both tables and rebuilds the
		// header; with true it appends rows below the existing ones. lastRowIndex counts every row
		// added and decides where the loop starts.
		try {
			// The more-rows button stays disabled while rows are built and is re-enabled only if a
			// full page comes back.
			Button moreRowsButton = (Button) findViewById(R.id.showMoreRows);
			if (moreRowsButton.getVisibility() == View.VISIBLE)
				moreRowsButton.setEnabled(false); // disable this button so
													// the
													// user can't click on it
			final TableRow.LayoutParams tableRowLayoutParams = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The header and the rows live in separate table layouts, so a new search must clear
			// both.
			final TableLayout jobHeaderLayout = (TableLayout) findViewById(R.id.taskDetailHeaderTableLayout);
			final TableLayout jobRowsLayout = (TableLayout) findViewById(R.id.taskDetailRowsTableLayoutRows);

			/* Create header row */
			if (!addToTable) {
				// The header is rebuilt only on a fresh search; pages added later reuse it.
				jobHeaderLayout.removeAllViews();
				jobRowsLayout.removeAllViews();
				TableRow tableHeaderRow = new TableRow(this);
				tableHeaderRow.setLayoutParams(tableRowLayoutParams);
				tableHeaderRow.setBackgroundColor(Color.GRAY);

				// check if there are jobs fetched, if not display "No Tasks
				// found" and exit
				if ((jobsList == null) || (jobsList.size() == 0)) {
					// An empty or null result shows a single "no tasks" header cell at its natural
					// width (width -1), hides the more-rows button and returns before the row
					// loop.
					tableHeaderRow.setLayoutParams(tableRowLayoutParams);
					tableHeaderRow.addView(
							createHeaderTextViewObject(
									new TextView(this),
									getResources()
											.getString(
													R.string.noTasksFoundMessage),
									-1), -1);
					jobHeaderLayout.addView(tableHeaderRow);
					moreRowsButton.setVisibility(View.GONE);
					return;
				}

				// Add 'Raise request' header
				TextView headerTextView = createHeaderTextViewObject(
						new TextView(this), "",
						getResources()
								.getDimensionPixelOffset(
										R.dimen.TaskDetailScreen_taskDetailTable_raiseRequest_column_width));
				// The raise-request column has an empty header, but its width matches the button
				// column below.
				tableHeaderRow.addView(headerTextView);

				// Add 'Task name' header
				headerTextView = createHeaderTextViewObject(
						new TextView(this),
						"Task Name",
						getResources()
								.getDimensionPixelOffset(
										R.dimen.TaskDetailScreen_taskDetailTable_taskName_column_width));
				tableHeaderRow.addView(headerTextView);

				// Add 'Outcome' header
				headerTextView = createHeaderTextViewObject(
						new TextView(this),
						"Outcome?",
						getResources()
								.getDimensionPixelOffset(
										R.dimen.TaskDetailScreen_taskDetailTable_outcome_column_width));
				TableRow.LayoutParams outComeParams = new TableRow.LayoutParams(
						-1, -1);
				outComeParams.span = 2;
				tableHeaderRow.addView(headerTextView);

				// Header widths come from the same dimension resources as the row cells, which
				// keeps the separate tables lined up.
				jobHeaderLayout.addView(tableHeaderRow);
			}

			// With 120 jobs, the first call builds rows 0 to 49 from the full list. The next call
			// receives a 50-job slice with lastRowIndex at 50, so it loops from 50 to 99 and reads
			// slice positions 0 to 49 through lastRowIndex % 50.
			int iteratorStartIndex = (addToTable) ? lastRowIndex : 0;
			int iteratorEndIndex = (jobsList.size() < maxRowsToShow) ? lastRowIndex
					+ jobsList.size() : lastRowIndex + maxRowsToShow;
			for (int jIterator = iteratorStartIndex; jIterator < iteratorEndIndex; jIterator++) {
				int index = (lastRowIndex >= maxRowsToShow) ? lastRowIndex
						% maxRowsToShow : jIterator;
				// On the first page index equals the loop counter; on later pages it is the
				// position within the slice handed in by handleShowMoreRows.
				final MaintenanceJobDTO job = jobsList.get(index);
				// jobStatus is true when the job's checklist value is not "Y", that is, when the
				// job is still open; it enables the buttons and listeners below.
				final boolean jobStatus = (job.getChklistValue().compareTo("Y") == 0) ? false
						: true;

				/* Create row elements */
				final TableRow row = new TableRow(this);
				// The gray row background shows through the 2-pixel margins around each white
				// cell, which draws the grid lines.
				row.setLayoutParams(tableRowLayoutParams);
				row.setBackgroundColor(Color.GRAY);
				// The row tag is the only link from a cell back to its job; every handler reads
				// the job from the parent row's tag.
				row.setTag(job);// Add job to row tag

				// Add 'Raise request' button
				TextView raiseRequestButton = new TextView(this);
				raiseRequestButton = applyEffectsToView(
						raiseRequestButton,
						"",
						getResources()
								.getDimensionPixelOffset(
										R.dimen.TaskDetailScreen_taskDetailTable_raiseRequest_column_width));
				// The default button drawable replaces the white background that
				// applyEffectsToView set, so this cell looks like a button.
				raiseRequestButton.setBackgroundResource(android.R.drawable.btn_default);
				raiseRequestButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// The job is read from the clicked row's tag rather than captured,
								// then sent to MaintenanceRequestActivity as Gson JSON under
								// "Request", with "caller" set to "TaskDetailActivity".
								Intent intent = new Intent(
										TaskDetailActivity.this,
										MaintenanceRequestActivity.class);
								GsonBuilder builder = new GsonBuilder();
								Gson gson = builder.create();
								TableRow parentRow = (TableRow) view
										.getParent();
								MaintenanceJobDTO rowJob = (MaintenanceJobDTO) parentRow
										.getTag();
								intent.putExtra("Request", gson.toJson(rowJob));
								intent.putExtra("caller",
										"TaskDetailActivity");
								startActivity(intent);
							}
						});
				row.addView(raiseRequestButton);
				// Raising a request is only possible for jobs that are still open.
				raiseRequestButton.setEnabled(jobStatus);

				// Add 'Task name' field
				TextView jobNameField = new TextView(this);
				jobNameField = applyEffectsToView(
						jobNameField,
						job.getTaskName(),
						getResources()
								.getDimensionPixelOffset(
										R.dimen.TaskDetailScreen_taskDetailTable_taskName_column_width));
				// This cell's tag later holds TASK_COMPLETED once validateRowsJob accepts the row;
				// handleUpdateJobs saves only rows with that tag.
				row.addView(jobNameField);

				// Add 'Status' button
				TextView taskStatus = new TextView(this);
				taskStatus = applyEffectsToView(
						taskStatus,
						"",
						getResources()
								.getDimensionPixelOffset(
										R.dimen.TaskDetailScreen_taskDetailTable_taskStatus_column_width));
				// A completed job gets the already-completed icon and no click listener, so its
				// status cannot be changed here.
				taskStatus.setEnabled(jobStatus);
				setTaskStatusIcon(taskStatus, !jobStatus, job);
				if (jobStatus) {
					taskStatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Each tap toggles the row between marked and unmarked through
							// handleTaskStatusBtnClick.
							handleTaskStatusBtnClick(view);
						}
					});
				}
				row.addView(taskStatus);

				// Add 'Remarks' button
				TextView remarksStatus = new TextView(this);
				remarksStatus = applyEffectsToView(
						remarksStatus,
						"",
						getResources()
								.getDimensionPixelOffset(
										R.dimen.TaskDetailScreen_taskDetailTable_remarks_column_width));
				// The remarks icon starts from the job's stored remarks, but the cell tag starts
				// empty, so stored remarks are not prefilled in the dialog.
				remarksStatus.setEnabled(jobStatus);
				setRemarkIcon(remarksStatus, job.getChklistRemarks().compareTo(
						"") != 0, job);
				if (jobStatus) {
					remarksStatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final TextView currentView = (TextView) v;
							// The remarks editor is limited to 1600 characters and prefilled from
							// the cell's tag, with the cursor placed at the end.
							final EditText alertEntryField = new EditText(
									TaskDetailActivity.this);
							alertEntryField.requestFocus();
							alertEntryField
									.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
											1600) });
							final String s = (currentView.getTag() == null) ? ""
									: currentView.getTag().toString();
							alertEntryField.setText(s);
							alertEntryField.setSelection(s.length()); // place cursor at end of
							// text
							final TalreroAlertDialog remarksEntryDialogue = new TalreroAlertDialog(
									TaskDetailActivity.this, getResources()
											.getString(R.string.enterRemarks),
									"");
							remarksEntryDialogue.setView(alertEntryField);
							// With no cancel path, the dialog closes only through OK, so the
							// handler below always runs.
							remarksEntryDialogue.setCancelable(false); // done
																		// so
																		// the
																		// user
																		// must
																		// press
																		// ok
							remarksEntryDialogue.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											final String enteredRemarks = alertEntryField
													.getText().toString();
											// The row and its job are taken from the clicked
											// cell's parent, so the handler acts on the row it was
											// opened from.
											TableRow parent = (TableRow) currentView
													.getParent();
											MaintenanceJobDTO job = (MaintenanceJobDTO) parent
													.getTag();
											// Clearing remarks drops the tag and resets the icon,
											// but leaves the task name's completion mark in place,
											// so a mandatory-remarks job is then stopped by the
											// save step's remarks check.
											if (enteredRemarks.compareTo("") == 0) {
												setRemarkIcon(currentView, false,
														job);
												currentView.setTag(null);
												TextView taskStatus = (TextView) parent
														.getChildAt(2);
												// A card-validated job whose card was already tapped
												// shows the card-done icon again; any other
												// mandatory-remarks job falls back to its base icon
												// for its validate tag.
												if ((job.getValidateTag()
														.compareTo("Y") == 0)
														&& (taskStatus.getTag() != null)
														&& (job.getRemarksMandatory()
																.compareTo("Y") == 0))
													taskStatus
															.setBackgroundResource(R.drawable.ic_cvalidationnotreq);
												else if (job.getRemarksMandatory()
														.compareTo("Y") == 0)
													setTaskStatusIcon(
															taskStatus, false, job);
											} else {
												setRemarkIcon(currentView, true,
														job);
												// Storing the text first lets validateRowsJob see
												// the remarks, so entering mandatory remarks can
												// finish marking the row.
												currentView.setTag(enteredRemarks);
												validateRowsJob(parent);// Call this
												// method to
												// mark a job as
												// completed
											}
										}
									});
							remarksEntryDialogue.show();
						}
					});
				}
				row.addView(remarksStatus);

				// lastRowIndex counts only rows actually added, so after a partial page it equals
				// the number of rows on screen.
				jobRowsLayout.addView(row);
				lastRowIndex++;
			}

			// A list shorter than maxRowsToShow, the page size, hides the more-rows button. A full
			// page keeps lastRowIndex at the next row to show and shows it.
			if (jobsList.size() < maxRowsToShow) {
				// Hide the 'show more rows' button
				moreRowsButton.setVisibility(View.GONE);
			} else {
				// Show the 'show more rows' button
				moreRowsButton.setVisibility(View.VISIBLE);
				// The more-rows button shows only after a full page, because a shorter list means
				// the search result has been exhausted.
				moreRowsButton.setEnabled(true);
			}
		} catch (Exception ex) {
			// Any failure while building the table is reported under the job-creation caption, and
			// rows built so far stay on screen.
			TalreroAlertDialog searchJobAlert = new TalreroAlertDialog(
					TaskDetailActivity.this, getResources().getString(
							R.string.jobCreationFailedCaption), "Exception: "
							+ ex.getMessage());
			searchJobAlert.show();
		}
	}

	/**
	 * Picks the status cell's icon. A completed job shows the already-completed icon; otherwise a
	 * validate tag of "N" shows the no-validation icon, and "Y" shows the card-done icon if the
	 * cell holds a card number or the tap-card icon if not.
	 */
	private void setTaskStatusIcon(TextView taskStatus,
			boolean isJobCompleted, MaintenanceJobDTO job) {
		if (isJobCompleted)
			taskStatus.setBackgroundResource(R.drawable.ic_alreadycompleted);
		else {
			// Other validate tag values match neither test and keep whatever background the cell
			// already has.
			if (job.getValidateTag().compareTo("N") == 0)
				taskStatus.setBackgroundResource(R.drawable.ic_cvalidationnotreq);

			if (job.getValidateTag().compareTo("Y") == 0) {
				if (taskStatus.getTag() != null)
					taskStatus
							.setBackgroundResource(R.drawable.ic_currentcompleted);
				else
					taskStatus
							.setBackgroundResource(R.drawable.ic_cvalidationreq);// Ask
																					// user
																					// to
																					// tap
																					// card
			}
		}
	}

	/**
	 * Remarks present show the entered icon; without remarks the icon shows whether they are
	 * mandatory, based on the job's "Y" flag.
	 */
	private void setRemarkIcon(TextView remarksStatus, boolean isRemarksEntered,
			MaintenanceJobDTO jobDTO) {
		if (isRemarksEntered)// check if remarks have been added
			remarksStatus.setBackgroundResource(R.drawable.ic_remarksenteredicon);// show
																					// entered
																					// remarks
																					// icon
		else {
			if (jobDTO.getRemarksMandatory().compareTo("Y") == 0)
				remarksStatus
						.setBackgroundResource(R.drawable.ic_remarksmandatoryicon);
			else
				remarksStatus.setBackgroundResource(R.drawable.ic_remarksicon);
		}
	}

	/**
	 * Handles the status button in the table row
	 * 
	 * @param view
	 */
	private void handleTaskStatusBtnClick(View view) {
		// Toggles completion using the task name cell's tag: an unmarked row runs the full
		// validation, and a marked one is unmarked.
		TextView currentView = (TextView) view;
		TableRow parentRow = (TableRow) currentView.getParent();
		TextView taskNameField = (TextView) parentRow.getChildAt(1);
		if (taskNameField.getTag() == null)
			validateRowsJob(parentRow);
		else {
			// Unmarking keeps any tapped card number in the status cell, so marking the row again
			// skips the card request.
			taskNameField.setTag(null);
			currentView
					.setBackgroundResource(R.drawable.ic_cvalidationnotreq);
		}
	}

	/**
	 * Validates a row before marking it completed. If there are any validation
	 * errors, this methods takes care of presenting that to the user
	 * 
	 * @param parentRow
	 *            - row to be validated
	 */
	private void validateRowsJob(TableRow parentRow) {
		// Checks a row in a fixed order: card first, then remarks, then the completion mark. Each
		// missing step starts its own input and returns, and that input later calls back here.
		MaintenanceJobDTO currentJob = (MaintenanceJobDTO) parentRow.getTag();
		TextView taskStatusView = (TextView) parentRow.getChildAt(2);

		// first check if card validation is present
		if (currentJob.getValidateTag().compareTo("Y") == 0) {
			// The status cell's tag is set only by handleCardNumber after a matching card, so null
			// means no valid card yet.
			String cardNumberTag = (String) taskStatusView.getTag();
			if (cardNumberTag == null) {
				// Records which row the next card belongs to, before the reader is started.
				currentSelectedTaskStatusField = taskStatusView;
				// present the alert
				if (currentAlertOnScreen != null)
					currentAlertOnScreen.dismiss();
				TalreroAlertDialog cardReaderStartedAlert = new TalreroAlertDialog(
						this, "Card Reader - Start", "Please tap card.");
				// Every card read ends the search, so it is started again for this task's card.
				try {
					if ((cardReader != null) && (!cardReader.getCardReaderStatus()))
						cardReader.startCardSearch();
				} catch (CardReader.InvalidCardReaderRequestException ex) {
					cardReaderStartedAlert = new TalreroAlertDialog(this, getResources()
							.getString(R.string.CardReadCaption), "" + ex.getMessage());
				}
				// show returns the dialog, which is kept so a new request or an arriving card can
				// dismiss it.
				currentAlertOnScreen = cardReaderStartedAlert.show();
				return;
			}
		}

		// then check if remarks are mandatory
		if (currentJob.getRemarksMandatory().compareTo("Y") == 0) {
			// Missing mandatory remarks are requested by clicking the remarks cell, whose OK
			// handler calls this method again.
			TextView remarksView = (TextView) parentRow.getChildAt(3);
			if (remarksView.getTag() == null) {
				// present the remarks dialogue
				remarksView.performClick();
				return;
			}
		}

		TextView taskNameField = (TextView) parentRow.getChildAt(1);
		// Marks the row for saving; only rows carrying this tag are collected by handleUpdateJobs.
		taskNameField.setTag(TASK_COMPLETED);
		// ...show icon marking task as completed
		taskStatusView
				.setBackgroundResource(R.drawable.ic_currentcompleted);
	}

	/**
	 * Fetch and displays the remaining rows >= 50
	 * 
	 * @param view
	 */
	public void handleShowMoreRows(View view) {
		// Clamps the slice end to the list size; with 120 jobs and lastRowIndex at 100, it asks
		// for positions 100 to 119.
		try {
			int endIndex = (lastRowIndex + maxRowsToShow > filteredJobsList
					.size()) ? filteredJobsList.size() : (lastRowIndex
					+ maxRowsToShow);
			JobsList moreJobs = filteredJobsList.subSet(lastRowIndex, endIndex);
			// Appends in place, so the row loop continues from lastRowIndex and reads the slice by
			// offset.
			createTableLayout(moreJobs, true);
		} catch (Exception ex) {
			TalreroAlertDialog showMoreRowsFailed = new TalreroAlertDialog(
					TaskDetailActivity.this, "Show More Jobs - Failed", ""
							+ ex.getMessage());
			showMoreRowsFailed.show();
		}
	}

	/**
	 * Styles a header cell. A width of -1 keeps the natural width; any other value fixes it to
	 * match the row cells below.
	 */
	private TextView createHeaderTextViewObject(TextView textViewField,
			String textToDisplay, int width) {
		TableRow.LayoutParams params = new TableRow.LayoutParams(-1, -1);
		params.setMargins(2, 2, 2, 2);
		textViewField.setLayoutParams(params);
		textViewField.setText(textToDisplay);
		textViewField.setBackgroundColor(Color.WHITE);
		textViewField.setTextColor(Color.BLACK);
		textViewField.setGravity(Gravity.CENTER);
		textViewField.setTypeface(null, Typeface.BOLD);
		textViewField.setPadding(5, 5, 5, 5);
		textViewField.setTextSize(17);
		if (width != -1)
			textViewField.setWidth(width);
		return textViewField;
	}

	/**
	 * Styles a row cell to fill the row with a white background and 2-pixel margins, so the gray
	 * row shows as grid lines.
	 */
	private TextView applyEffectsToView(TextView viewField,
			String textToDisplay, int width) {
		TableRow.LayoutParams rowElementsLytParam = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rowElementsLytParam.setMargins(2, 2, 2, 2);
		viewField.setGravity(Gravity.CENTER);
		viewField.setLayoutParams(rowElementsLytParam);
		viewField.setText(textToDisplay);
		viewField.setGravity(Gravity.CENTER);
		viewField.setTextSize(17);
		viewField.setPadding(5, 5, 5, 5);
		viewField.setBackgroundColor(Color.WHITE);
		viewField.setTextColor(Color.BLACK);
		if (width != -1)
			viewField.setWidth(width);
		return viewField;
	}

	/**
	 * Updates the jobs marked as completed on screen to database
	 * 
	 * @param view
	 */
	public void handleUpdateJobs(View view) {
		// Saves every marked row across all pages on screen. Each row is validated before the
		// database is opened, so one invalid row stops the save before any job is written.
		try {
			ArrayList<MaintenanceJobDTO> jobsCompleted = new ArrayList<MaintenanceJobDTO>();
			String tappedCardNumber = "";
			String enteredRemarks = "";

			/* Get rows from table here */
			TableLayout rowsLayout = (TableLayout) findViewById(R.id.taskDetailRowsTableLayoutRows);
			// Rows are scanned in table order, so a validation error names the first failing task
			// from the top.
			for (int rIterator = 0; rIterator < rowsLayout.getChildCount(); rIterator++) {
				TableRow jobRow = (TableRow) rowsLayout.getChildAt(rIterator);
				TextView taskNameField = (TextView) jobRow.getChildAt(1);
				// Only rows carrying the completion tag from validateRowsJob are saved; unmarked
				// rows are ignored even if they hold a card or remarks.
				if (taskNameField.getTag() != null)// checks value of task name
													// field
				{
					/* Get job from row */
					final MaintenanceJobDTO job = (MaintenanceJobDTO) jobRow
							.getTag();
					TextView taskStatusField = (TextView) jobRow.getChildAt(2);
					TextView remarksField = (TextView) jobRow.getChildAt(3);
					// Missing cell tags become empty strings, which is what the checks below test
					// for.
					enteredRemarks = (remarksField.getTag() == null) ? ""
							: remarksField.getTag().toString();
					tappedCardNumber = (taskStatusField.getTag() == null) ? ""
							: taskStatusField.getTag().toString();

					/* Validate remarks, i.e check if mandatory remarks are entered */
					if (job.getRemarksMandatory().compareTo("Y") == 0) {
						// Clearing remarks after marking a row leaves the mark in place, so this
						// check is what blocks such a row.
						if (enteredRemarks.compareTo("") == 0) {
							throw new Exception("Please enter remarks for Task: "
									+ job.getTaskName() + ", Asset: "
									+ job.getAssetName());
						}
					}

					/*
					 * Validate entries, i.e check if it needs card tapping
					 * validation
					 */
					if (job.getValidateTag().compareTo("Y") == 0) {
						// The card is checked again against the job's card number at save time,
						// not only when it was tapped.
						if (tappedCardNumber.compareTo("") == 0) {
							throw new Exception("Please tap card for Task: "
									+ job.getTaskName());
						} else if (tappedCardNumber.compareTo(job
								.getTaskCardNumber()) != 0) {
							throw new Exception(
									"Tapped card doesn't match Task card number"
											+ " for Task: " + job.getTaskName());
						}
					}

					// The same timestamp serves as both the status date and the last-update date
					// of the rebuilt job.
					String currentDate = dbDateFormat.format(new Date());
					String loginId = preferencesHandler
							.getSharedPreferenceValue(0);
					// Each marked job is rebuilt with the closed status id, the current time in
					// dbDateFormat, the tapped card number, "Y" for completion, the entered
					// remarks, a new id from Utilities.getDBUUID and the current login id. All
					// other values are copied from the row's job.
					jobsCompleted.add(new MaintenanceJobDTO(job
							.getCheckListId(), job.getMaintChklstdetId(), job
							.getMaintScheduleId(), job.getMaintTaskId(), job
							.getMaintJobType(), job.getMaintJobName(), job
							.getChklstScheduleTime(), job.getAssignedTo(), job
							.getAssignedUserId(), job.getDepartmentId(),
							closedLookUpValueId, currentDate, // status is now
																// set to closed
							job.getTaskName(), job.getValidateTag(),
							tappedCardNumber, job.getCardId(), job
									.getTaskCardNumber(), job
									.getRemarksMandatory(), job.getAssetId(),
							job.getAssetName(), job.getAssetType(), job
									.getAssetGroupName(), "Y", // set
																	// isCompleted
																	// to Y
							enteredRemarks, Utilities
									.getDBUUID(TaskDetailActivity.this), job // Generate UUID
							.getDurationToComplete(), job.getRequestType(),
							job.getRequestDate(), job.getPriority(),
							job.getRequestDetail(), job.getImageName(), job
									.getRequestedBy(), job.getContactPhone(),
							job.getContactEmailId(), job.getResolution(),
							job.getComments(), job.getRepairCost(),
							job.getDocFileName(), job.getAttribute1(), job
									.getIsActive(), job.getCreatedBy(),
							job.getCreationDate(), loginId, currentDate,
							job.getGuid(), job.getSiteId(), job
									.getSynchStatus(), false));
				}
			}
			// Pressing save with nothing marked is reported as an error rather than being a silent
			// no-op.
			if (jobsCompleted.size() == 0)
				throw new Exception(getResources().getString(
						R.string.checkJobsBeforeSaveMessage));

			/* Set updated jobs in database */
			checkListDetailDataSource = new CheckListDetailDataSource(
					TaskDetailActivity.this);
			// Opens the source only if it is not already open; every marked job is then written
			// with "N" passed to insertOrUpdateJob.
			if (!checkListDetailDataSource.isDatabaseOpen())
				checkListDetailDataSource.open();
			for (int jCIterator = 0; jCIterator < jobsCompleted.size(); jCIterator++) {
				MaintenanceJobDTO completedJob = jobsCompleted.get(jCIterator);
				checkListDetailDataSource.insertOrUpdateJob(completedJob,
						"N");
			}
			// The search below opens its own source in the same field, so this one is closed first.
			checkListDetailDataSource.close();

			/* Show success alert and refresh list */
			((Button) findViewById(R.id.searchTasks)).performClick();
			// The success alert is shown after the refresh click, so it appears over the rebuilt
			// table.
			TalreroAlertDialog loadJobsSuccessAlert = new TalreroAlertDialog(
					this, getResources().getString(
							R.string.updateJobsSuccessCaption), getResources()
							.getString(R.string.updateJobsSuccessMessage));
			loadJobsSuccessAlert.show();
		} catch (Exception ex) {
			TalreroAlertDialog updateJobsFailedAlert = new TalreroAlertDialog(
					this, getResources().getString(
							R.string.updateJobsFailedCaption),
					"" + ex.getMessage());
			updateJobsFailedAlert.show();
		} finally {
			// Closes the source on every path, including validation failures, where it is still
			// the one left by the last search.
			if (checkListDetailDataSource != null)
				checkListDetailDataSource.close();
		}
	}

	/**
	 * Shows more filters for jobs search
	 * 
	 * @param view
	 */
	public void handleShowMoreFilters(View view) {
		// Builds the extra-filter dialog in code: task name, a from/to date range with pickers,
		// and a passed-due-date checkbox. Filters that pass validation are stored as the tag of
		// the clicked button, where handleTaskSearch reads them, so this handler must be bound to
		// the more-filters button.
		LinearLayout filtersMainLayout = new LinearLayout(this);
		filtersMainLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout searchFilterRows = new RelativeLayout(this);
		RelativeLayout.LayoutParams searchFilterRowParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		searchFilterRows.setLayoutParams(searchFilterRowParams);
		// Buttons are used as labels and made non-clickable, so they match the button look without
		// acting.
		Button taskNameLabel = new Button(this);
		taskNameLabel.setGravity(Gravity.LEFT);
		taskNameLabel.setClickable(false);
		taskNameLabel.setText(getResources().getString(R.string.taskName));
		// RelativeLayout rules refer to sibling ids, so each label and picker needs an id before
		// the rules that name it.
		taskNameLabel.setId(R.id.labelTaskName);
		taskNameLabel
				.setWidth(getResources()
						.getDimensionPixelSize(
								R.dimen.TaskDetailScreen_SearchFilter_Label_Width));
		// Free text for the task name; it is passed to the search as typed, with no validation.
		final EditText taskNameLabelValue = new EditText(this);
		taskNameLabelValue.setSingleLine();
		taskNameLabelValue.setGravity(Gravity.LEFT);
		RelativeLayout.LayoutParams taskNameLabelValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		taskNameLabelValueParams
				.addRule(RelativeLayout.RIGHT_OF, R.id.labelTaskName);
		taskNameLabelValueParams.addRule(RelativeLayout.ALIGN_BOTTOM,
				R.id.labelTaskName);
		taskNameLabelValue.setLayoutParams(taskNameLabelValueParams);
		searchFilterRows.addView(taskNameLabel);
		searchFilterRows.addView(taskNameLabelValue);
		filtersMainLayout.addView(searchFilterRows);

		// Set date range search filters here
		RelativeLayout searchFilterRows1 = new RelativeLayout(this);
		searchFilterRows1.setLayoutParams(searchFilterRowParams);
		Button scheduledDateLabel = new Button(this);
		scheduledDateLabel.setGravity(Gravity.LEFT);
		scheduledDateLabel.setClickable(false);
		scheduledDateLabel.setText(getResources().getString(
				R.string.scheduledDateFrom));
		scheduledDateLabel.setId(R.id.labelScheduledDateFromInTaskDetail);
		scheduledDateLabel
				.setWidth(getResources()
						.getDimensionPixelSize(
								R.dimen.TaskDetailScreen_SearchFilter_Label_Width));
		final EditText scheduledDateLabelValue = new EditText(this);
		scheduledDateLabelValue.setSingleLine();
		// Not focusable and with no input type, so the field never brings up the keyboard and is
		// filled only through the picker.
		scheduledDateLabelValue.setFocusable(false);// this will make the
													// keyboard never show
													// for this textview
		scheduledDateLabelValue
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the date text clears it, which is how a date filter is removed.
						scheduledDateLabelValue.setText("");
					}
				});
		scheduledDateLabelValue.setInputType(InputType.TYPE_NULL);// this
																	// prevents
																	// keyboard
																	// from
																	// appearing
																	// on
																	// touch
		scheduledDateLabelValue.setGravity(Gravity.LEFT);
		scheduledDateLabelValue.setId(R.id.labelScheduledDateFromEntryFieldInTaskDetail);
		RelativeLayout.LayoutParams scheduledDateLabelValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scheduledDateLabelValueParams.addRule(RelativeLayout.RIGHT_OF,
				R.id.labelScheduledDateFromInTaskDetail);
		scheduledDateLabelValueParams.addRule(RelativeLayout.ALIGN_BOTTOM,
				R.id.labelScheduledDateFromInTaskDetail);
		// The text sits between the label and the picker button, which is pinned to the right edge
		// at the label's height.
		scheduledDateLabelValueParams.addRule(RelativeLayout.LEFT_OF,
				R.id.openScheduledDateFromPickerInTaskDetail);
		scheduledDateLabelValue.setLayoutParams(scheduledDateLabelValueParams);
		final Button scheduledDatePicker = new Button(this);
		scheduledDatePicker
				.setBackgroundResource(R.drawable.datepickericon);
		scheduledDatePicker
				.setId(R.id.openScheduledDateFromPickerInTaskDetail);
		RelativeLayout.LayoutParams scheduledDatePickerParams = new RelativeLayout.LayoutParams(
				getResources()
						.getDimensionPixelOffset(
								R.dimen.TaskDetailScreen_SearchFilter_DatePicker_Width),
				getResources()
						.getDimensionPixelOffset(
								R.dimen.TaskDetailScreen_SearchFilter_DatePicker_height));
		scheduledDatePickerParams.addRule(RelativeLayout.ALIGN_BOTTOM,
				R.id.labelScheduledDateFromInTaskDetail);
		scheduledDatePickerParams.addRule(RelativeLayout.ALIGN_TOP,
				R.id.labelScheduledDateFromInTaskDetail);
		scheduledDatePickerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		scheduledDatePicker.setLayoutParams(scheduledDatePickerParams);
		searchFilterRows1.addView(scheduledDateLabel);
		searchFilterRows1.addView(scheduledDateLabelValue);
		searchFilterRows1.addView(scheduledDatePicker);
		filtersMainLayout.addView(searchFilterRows1);

		// The "to" row repeats the "from" row with its own ids, so both pickers can share one
		// click listener and be told apart by id.
		RelativeLayout searchFilterRows2 = new RelativeLayout(this);
		searchFilterRows2.setLayoutParams(searchFilterRowParams);
		Button scheduledDateToLabel = new Button(this);
		scheduledDateToLabel.setGravity(Gravity.LEFT);
		scheduledDateToLabel.setClickable(false);
		scheduledDateToLabel.setText(getResources().getString(
				R.string.scheduledDateTo));
		scheduledDateToLabel.setId(R.id.labelScheduledDateToInTaskDetail);
		scheduledDateToLabel
				.setWidth(getResources()
						.getDimensionPixelSize(
								R.dimen.TaskDetailScreen_SearchFilter_Label_Width));
		final EditText scheduledDateToLabelValue = new EditText(this);
		scheduledDateToLabelValue.setSingleLine();
		scheduledDateToLabelValue.setFocusable(false);// this will make the
		// keyboard never show for
		// this textview
		scheduledDateToLabelValue
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						scheduledDateToLabelValue.setText("");
					}
				});
		scheduledDateToLabelValue.setInputType(InputType.TYPE_NULL);// this
		// prevents
		// keyboard
		// from
		// appearing
		// on
		// touch
		scheduledDateToLabelValue.setGravity(Gravity.LEFT);
		scheduledDateToLabelValue
				.setId(R.id.labelScheduledDateToEntryFieldInTaskDetail);
		RelativeLayout.LayoutParams scheduledDateToLabelValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scheduledDateToLabelValueParams.addRule(RelativeLayout.RIGHT_OF,
				R.id.labelScheduledDateToInTaskDetail);
		scheduledDateToLabelValueParams.addRule(RelativeLayout.ALIGN_BOTTOM,
				R.id.labelScheduledDateToInTaskDetail);
		scheduledDateToLabelValueParams.addRule(RelativeLayout.LEFT_OF,
				R.id.openScheduledDateToPickerInTaskDetail);
		scheduledDateToLabelValue.setLayoutParams(scheduledDateToLabelValueParams);
		final Button scheduledDateToPicker = new Button(this);
		scheduledDateToPicker
				.setBackgroundResource(R.drawable.datepickericon);
		scheduledDateToPicker
				.setId(R.id.openScheduledDateToPickerInTaskDetail);
		RelativeLayout.LayoutParams scheduledDateToPickerParams = new RelativeLayout.LayoutParams(
				getResources()
						.getDimensionPixelOffset(
								R.dimen.TaskDetailScreen_SearchFilter_DatePicker_Width),
				getResources()
						.getDimensionPixelOffset(
								R.dimen.TaskDetailScreen_SearchFilter_DatePicker_height));
		scheduledDateToPickerParams.addRule(RelativeLayout.ALIGN_BOTTOM,
				R.id.labelScheduledDateToInTaskDetail);
		scheduledDateToPickerParams.addRule(RelativeLayout.ALIGN_TOP,
				R.id.labelScheduledDateToInTaskDetail);
		scheduledDateToPickerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		scheduledDateToPicker.setLayoutParams(scheduledDateToPickerParams);
		searchFilterRows2.addView(scheduledDateToLabel);
		searchFilterRows2.addView(scheduledDateToLabelValue);
		searchFilterRows2.addView(scheduledDateToPicker);
		filtersMainLayout.addView(searchFilterRows2);

		/* Setup 'jobs passed due date filter' */
		RelativeLayout searchFilterRows3 = new RelativeLayout(this);
		searchFilterRows3.setLayoutParams(searchFilterRowParams);
		searchFilterRows3.setGravity(Gravity.CENTER_VERTICAL);
		Button jobPassedDueDateLabel = new Button(this);
		jobPassedDueDateLabel.setGravity(Gravity.LEFT);
		jobPassedDueDateLabel.setClickable(false);
		jobPassedDueDateLabel.setText(getResources().getString(
				R.string.jobPassedDueDate));
		jobPassedDueDateLabel.setId(R.id.isJobPastDueDate);
		jobPassedDueDateLabel
				.setWidth(getResources()
						.getDimensionPixelSize(
								R.dimen.TaskDetailScreen_SearchFilter_Label_Width));
		// The checkbox sits to the right of its label; its listener below couples it with the date
		// range.
		final CheckBox jobPassedDueDateLabelValue = new CheckBox(this);
		RelativeLayout.LayoutParams jobPassedDueDateLabelValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		jobPassedDueDateLabelValueParams.addRule(RelativeLayout.RIGHT_OF,
				R.id.isJobPastDueDate);
		jobPassedDueDateLabelValue
				.setLayoutParams(jobPassedDueDateLabelValueParams);

		// This listener will disable the date range fields if jobs passed due
		// date is ticked
		jobPassedDueDateLabelValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						// Ticking clears both dates and disables both pickers, so the
						// passed-due-date filter is never combined with a range.
						if (isChecked) {
							scheduledDateLabelValue.setText("");
							scheduledDateToLabelValue.setText("");
							scheduledDatePicker.setEnabled(false);
							scheduledDateToPicker.setEnabled(false);
						} else {
							// Unticking re-enables the pickers but does not bring back the cleared
							// dates.
							scheduledDatePicker.setEnabled(true);
							scheduledDateToPicker.setEnabled(true);
						}
					}
				});
		searchFilterRows3.addView(jobPassedDueDateLabel);
		searchFilterRows3.addView(jobPassedDueDateLabelValue);
		filtersMainLayout.addView(searchFilterRows3);

		// One listener serves both pickers; handleOpenDatePicker uses the clicked view's id to
		// choose the field it fills.
		View.OnClickListener datePickerListener = new View.OnClickListener() {
			@Override
			public void onClick(View currentView) {
				handleOpenDatePicker(currentView, scheduledDateLabelValue,
						scheduledDateToLabelValue);
			}
		};
		scheduledDatePicker.setOnClickListener(datePickerListener);
		scheduledDateToPicker.setOnClickListener(datePickerListener);

		/* workaround to get search filter set previously */
		SearchFilters prevSetFilters = ((SearchFilters) ((Button) view)
				.getTag());
		// Restores the filters last applied, so the dialog reopens with them; a null tag leaves
		// every field empty.
		if (prevSetFilters != null) {
			taskNameLabelValue.setText(prevSetFilters.getTaskName());
			scheduledDateLabelValue
					.setText((prevSetFilters.getScheduledFromDate() == null) ? ""
							: datePickerDateFormat.format(prevSetFilters
									.getScheduledFromDate()));
			scheduledDateToLabelValue
					.setText((prevSetFilters.getScheduledToDate() == null) ? ""
							: datePickerDateFormat.format(prevSetFilters
									.getScheduledToDate()));
			// setChecked fires the listener above, so restoring a ticked box clears the dates just
			// restored and disables the pickers.
			jobPassedDueDateLabelValue.setChecked(prevSetFilters
					.isFetchJobsPassDueDate());
		}

		// The positive button has no listener yet, so its default behaviour is replaced after the
		// dialog is shown.
		TalreroAlertDialog searchFiltersAlert = new TalreroAlertDialog(this,
				"Search Filters", "");
		searchFiltersAlert.setView(filtersMainLayout);
		// Set click listener to perform validation check before date range is
		// applied
		searchFiltersAlert.setPositiveButton("OK", null);
		searchFiltersAlert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// getButton returns the positive button only after show, which is why the custom listener
		// is attached afterwards.
		searchFilterAlertObject = searchFiltersAlert.create();
		searchFilterAlertObject.show();
		Button positiveButton = searchFilterAlertObject
				.getButton(DialogInterface.BUTTON_POSITIVE);
		// Replacing the button's own listener keeps the dialog open on an invalid range, because
		// only an explicit dismiss closes it.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty date fields become null, meaning no bound on that side; text that does not
				// parse falls to the catch and leaves the dialog open.
				try {
					/* Validate date fields */
					Date scheduledFromDate = (scheduledDateLabelValue.getText()
							.toString().compareTo("") == 0) ? null
							: screenDateFormat
									.parse(scheduledDateLabelValue.getText()
											.toString());
					Date scheduledToDate = (scheduledDateToLabelValue.getText()
							.toString().compareTo("") == 0) ? null
							: screenDateFormat
									.parse(scheduledDateToLabelValue.getText()
											.toString());
					// From after to returns before storing anything, so the previously applied
					// filters stay in effect.
					if ((scheduledFromDate != null)
							&& (scheduledToDate != null)) {
						if (scheduledFromDate.after(scheduledToDate)) {
							TalreroAlertDialog invalidDate = new TalreroAlertDialog(
									TaskDetailActivity.this, getResources()
											.getString(
													R.string.invalidDateCaption),
									getResources()
											.getString(
													R.string.scheduledDateRangeInvalidMessage));
							invalidDate.show();
							return;
						}
					}

					/* Get search filters and set it to button */
					String taskName = taskNameLabelValue.getText().toString();
					Date sFromDate = (scheduledFromDate == null) ? null
							: scheduledFromDate;
					Date sToDate = (scheduledToDate == null) ? null
							: scheduledToDate;
					boolean isJobPassedDueDate = jobPassedDueDateLabelValue
							.isChecked();
					// The filters are only stored here; they take effect when the search runs
					// next.
					SearchFilters searchFilters = new SearchFilters(taskName,
							sFromDate, sToDate, isJobPassedDueDate);
					((Button) view).setTag(searchFilters);
					// The dialog closes only after the filters are stored on the button.
					searchFilterAlertObject.dismiss();// Dismisses the set
														// search filter
														// alert
				} catch (Exception ex) {
					// Shows parse or other errors while the dialog stays open for correction.
					TalreroAlertDialog searchFilterFailedAlert = new TalreroAlertDialog(
							TaskDetailActivity.this,
							"Apply Search Filters - Failed", "Exception: "
									+ ex.getMessage());
					searchFilterFailedAlert.show();
				}
			}
		});
	}

	/**
	 * Handles click of the search button
	 * 
	 * @param view
	 */
	public void handleTaskSearch(View view) {
		// Runs a fresh search: resets lastRowIndex to 0, combines the spinner filters with the
		// extra filters from the more-filters button's tag, and rebuilds the table from the first
		// page.
		try {
			/* Validate user */
			if (userId == -1)
				throw new Exception(getResources().getString(
						R.string.userNotPresentPlzSync));

			/* Reset last row index */
			lastRowIndex = 0;

			/* Initialise primitive variables */
			int assetId = -1;
			int statusId = -1;
			String sFromDate = "";
			String sToDate = "";
			String taskName = "";
			boolean isFetchedJobPassedDueDate = false;

			// The extra filters travel between the filter dialog and this search only through this
			// button's tag.
			Button moreFilterButton = (Button) findViewById(R.id.moreFiltersInTaskDetail);
			Spinner assetSpinner = (Spinner) findViewById(R.id.labelAssetsSpinner);
			Spinner statusSpinner = (Spinner) findViewById(R.id.labelStatusSpinner);

			/* Get values from search filter button */
			SearchFilters selectedFiltersToApply = (SearchFilters) moreFilterButton
					.getTag();
			// A null tag means no extra filters, leaving the task name and dates empty and the
			// passed-due-date flag false.
			if (selectedFiltersToApply != null) {
				// validate date range
				Date scheduledFromDate = selectedFiltersToApply
						.getScheduledFromDate();
				Date scheduledToDate = selectedFiltersToApply
						.getScheduledToDate();
				// The range is checked again here because the stored filters are reused on every
				// search.
				if ((scheduledFromDate != null) && (scheduledToDate != null)) {
					if (scheduledFromDate.after(scheduledToDate)) {
						new TalreroAlertDialog(
								TaskDetailActivity.this,
								getResources().getString(
										R.string.invalidDateCaption),
								getResources()
										.getString(
												R.string.scheduledDateRangeInvalidMessage))
								.show();
						return;
					}
				}
				// Dates go to the query in dbDateFormat, and an empty string stands for "no
				// bound".
				taskName = selectedFiltersToApply.getTaskName();
				sFromDate = (scheduledFromDate == null) ? "" : dbDateFormat
						.format(scheduledFromDate);
				sToDate = (scheduledToDate == null) ? "" : dbDateFormat
						.format(scheduledToDate);
				isFetchedJobPassedDueDate = selectedFiltersToApply
						.isFetchJobsPassDueDate();
			}

			// Check if the filter has the default value selected
			assetId = assetSpinner.getSelectedItemPosition() == 0 ? -1
					: ((GenericAssetDTO) assetSpinner.getSelectedItem())
							.getAssetId();
			// Position 0 is the "--Select--" placeholder, so it maps to -1, meaning no status
			// filter; the asset spinner above follows the same rule.
			statusId = statusSpinner.getSelectedItemPosition() == 0 ? -1
					: ((LookupValuesDTO) statusSpinner.getSelectedItem())
							.getLookupValueId();

			/* Fetch user jobs */
			checkListDetailDataSource = new CheckListDetailDataSource(
					TaskDetailActivity.this);
			// Opens the source only if it is not already open, then queries the jobs for this user
			// within the job look-up, passing the current time in the same format as the other
			// dates.
			if (!checkListDetailDataSource.isDatabaseOpen())
				checkListDetailDataSource.open();
			// The result is kept in filteredJobsList so that handleShowMoreRows can page through
			// it later.
			filteredJobsList = checkListDetailDataSource.fetchUserJobs(userId,
					jobLookUpId, assetId, statusId, -1, -1, taskName, sFromDate,
					sToDate, "", isFetchedJobPassedDueDate, new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(new Date()));
			// false clears the table and header before drawing the first page.
			createTableLayout(filteredJobsList, false);
		} catch (Exception ex) {
			TalreroAlertDialog searchJobAlert = new TalreroAlertDialog(
					TaskDetailActivity.this, getResources().getString(
							R.string.jobsSearchFailedCaption), "Exception: "
							+ ex.getMessage());
			searchJobAlert.show();
		} finally {
			// The source is closed here on both paths; the list has already been read into memory.
			if (checkListDetailDataSource != null)
				checkListDetailDataSource.close();
		}
	}

	/**
	 * Card read progress callback, nothing is shown on this screen
	 * 
	 * @param cardProgress
	 */
	public void handleCardSearchProgress(String cardProgress) {
	}

	/**
	 * Receive card number, check if it matches the card number requested and
	 * updates the relevant field
	 * 
	 * @param cardNumber
	 *            - tapped card number
	 */
	public void handleCardNumber(String cardNumber) {
		// Called through reflection by the card reader, and directly by resolveIntent for NFC. It
		// checks the tapped number against the row waiting for a card, then continues that row's
		// validation.
		try {
			// The search is stopped on every read, which is why validateRowsJob starts it again
			// for the next card.
			cardReader.stopCardSearch();
			// A number whose length differs from the reader's expected length is rejected before
			// the waiting row is touched.
			if (cardNumber.length() != cardReader.getCardNumberLength())
				throw new Exception(getResources().getString(
						R.string.CardReadInvalidLength)
						+ " " + cardNumber);
			// The tap-card prompt is dismissed only after a number of valid length arrives.
			if (currentAlertOnScreen != null)
				currentAlertOnScreen.dismiss();

			/* Check if status field has been focused */
			if (currentSelectedTaskStatusField == null)
				throw new Exception(
						getResources().getString(
								R.string.focusCardNumberFieldBeforeTapMessage));

			/* Get job from row and check if the card number matches */
			TableRow parentRow = (TableRow) currentSelectedTaskStatusField
					.getParent();
			MaintenanceJobDTO jobOfRow = (MaintenanceJobDTO) parentRow.getTag();
			// A job with no stored card number cannot be matched by any tap, so this is reported
			// instead of comparing.
			if (jobOfRow.getTaskCardNumber().compareTo("") == 0)
				throw new Exception(
						getResources().getString(
								R.string.cardNoNotPresentForCardMessage));
			// Exact string match; a wrong card leaves the status cell's tag null, so the row still
			// asks for a card.
			if (jobOfRow.getTaskCardNumber().compareTo(cardNumber) != 0)
				throw new Exception(cardNumber + " doesn't match Task card.");

			/* Set Tag to mark a successful validation */
			currentSelectedTaskStatusField.setTag(cardNumber);
			// The no-validation icon is shown here as an intermediate state; validateRowsJob then
			// sets the card-done icon once the row is also complete.
			currentSelectedTaskStatusField
					.setBackgroundResource(R.drawable.ic_cvalidationnotreq);
			// Re-entering validation lets a job with mandatory remarks open the remarks dialog
			// straight after the tap.
			validateRowsJob(parentRow);// The card had been successfully
										// tapped, check if the task can be
										// completed
		} catch (Exception ex) {
			TalreroAlertDialog cardReaderValidationDBox = new TalreroAlertDialog(
					this, getResources().getString(
							R.string.CardReadCaption), "" + ex.getMessage());
			cardReaderValidationDBox.show();
		}
	}

	/**
	 * Setup necessary things to access the intent
	 */
	@SuppressLint("NewApi")
	@TargetApi(9)
	public void setupIntent() {
		// The pending intent relaunches this activity with FLAG_ACTIVITY_SINGLE_TOP, so while it
		// is on top, tag discoveries arrive through onNewIntent rather than as a new instance.
		mAdapter = NfcAdapter.getDefaultAdapter(this);
		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter techFilter = new IntentFilter(
				NfcAdapter.ACTION_TAG_DISCOVERED);
		// Only ACTION_TAG_DISCOVERED is filtered, and resolveIntent checks for that same action.
		mFilters = new IntentFilter[] { techFilter };
	}

	/**
	 * Activate card reader on app resume
	 */
	@Override
	public void onResume() {
		// Start the card search on causing a resume
		try {
			// The card search starts on each resume unless the reader reports it is already
			// running.
			if ((cardReader != null) && (!cardReader.getCardReaderStatus()))
				cardReader.startCardSearch();
		} catch (CardReader.InvalidCardReaderRequestException ex) {
			TalreroAlertDialog cardReaderResultDBox = new TalreroAlertDialog(
					this, getResources().getString(R.string.CardReadCaption),
					"Card reader error. Go to home screen " + ex.getMessage());
			cardReaderResultDBox.show();
		}
		// Foreground dispatch is enabled only after super.onResume, and only for the HF NFC reader
		// with an adapter present.
		super.onResume();
		if (devEnvironment != null) {
			if ((devEnvironment.isCardReaderHFNFC()) && (mAdapter != null)) {
				mAdapter.enableForegroundDispatch(this, mPendingIntent,
						mFilters, null);
			}
		}
	}

	/**
	 * Cancel any card search on app pause
	 */
	@Override
	public void onPause() {
		try {
			// Sleeps half a second on the calling thread before stopping the reader; any exception
			// here is swallowed so the pause always completes.
			Thread.sleep(500);// Short delay before the card reader is stopped
			if ((cardReader != null) && (cardReader.getCardReaderStatus()))
				cardReader.stopCardSearch();
		} catch (Exception ex) {
		}
		super.onPause();
		if (devEnvironment != null) {
			if ((devEnvironment.isCardReaderHFNFC()) && (mAdapter != null)) {
				// Dispatch is turned off on pause, matching the enable in onResume.
				mAdapter.disableForegroundDispatch(this);
			}
		}
	}

	/**
	 * Retrieves intent from card reader
	 * 
	 * @param intent
	 *            - intent fired from card reader
	 * @throws CardReader.InvalidCardReaderRequestException 
	 */
	@SuppressLint("InlinedApi")
	public void resolveIntent(Intent intent) throws CardReader.InvalidCardReaderRequestException {
		// Actions other than tag discovery are ignored.
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			final byte[] tagNumber = tagFromIntent.getId();
			// The tag id bytes are converted to a string by Utilities, and only its first 8
			// characters are passed on as the card number.
			String cardNumberStrg = Utilities.byte2HexStringFixedLength(
					tagNumber, tagNumber.length);
			if ((cardNumberStrg != null) && (cardNumberStrg.compareTo("") != 0)) {
				// A string shorter than 8 characters makes substring throw, and onNewIntent shows
				// that as a card read error.
				String result = cardNumberStrg.substring(0, 8);
				handleCardNumber(result); // We get the first 8 digits of the
											// UID
			}
		}
	}

	/**
	 * Perform handling of new intent. This will handle the intents received
	 * when the card is tapped
	 */
	@Override
	public void onNewIntent(Intent intent) {
		try {
			// Intents are handled as card taps only when the configured reader is HF NFC; other
			// readers deliver numbers through their callbacks.
			if ((devEnvironment != null) && (devEnvironment.isCardReaderHFNFC()))
				this.resolveIntent(intent);
		} catch (Exception ex) {
			TalreroAlertDialog cardReaderResultDBox = new TalreroAlertDialog(
					this, getResources().getString(R.string.CardReadCaption),
					ex.getMessage());
			cardReaderResultDBox.show();
		}
	}

	/**
	 * Handles refresh of screen on click of its Refresh icon
	 * 
	 * @param currentView
	 *            - the button that fired this event
	 */
	public void handleRefreshScreen(View currentView) {
		Spinner assetsSpinner = (Spinner) findViewById(R.id.labelAssetsSpinner);
		Spinner statusSpinner = (Spinner) findViewById(R.id.labelStatusSpinner);
		Button searchTasks = (Button) findViewById(R.id.searchTasks);
		Button showMoreFilters = (Button) findViewById(R.id.moreFiltersInTaskDetail);
		// Resets both spinners to "--Select--", so the refresh shows every status, not the open
		// default set at load.
		assetsSpinner.setSelection(0);
		statusSpinner.setSelection(0);
		// Clearing the tag drops the extra filters, so the search below uses none.
		showMoreFilters.setTag(null);
		lastRowIndex = 0;
		// The search runs through the button click, which resets lastRowIndex again and rebuilds
		// the table.
		searchTasks.performClick();
	}

	/**
	 * Handles close of screen on click of its Close icon
	 * 
	 * @param currentView
	 *            - the button that fired this event
	 */
	public void handleCloseScreen(View currentView) {
		// Close activity
		Intent intent = new Intent(TaskDetailActivity.this,
				MaintenanceMainActivity.class);
		// Starts the main screen; this activity is not finished here.
		startActivity(intent);
	}

	/**
	 * Handles option menu creation
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu comes from the task detail menu resource.
		getMenuInflater().inflate(R.menu.menu_task_detail_screen, menu);
		return true;
	}

	/**
	 * Handles menu item select
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action; other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Displays message when back button is pressed
	 */
	@Override
	public void onBackPressed() {
		// Back shows a message instead of calling super, so it never leaves the screen; the close
		// icon is the way out.
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(
				TaskDetailActivity.this, getResources().getString(
						R.string.BackButtonCaption), getResources().getString(
						R.string.BackButtonMessage));
		backButtonDBox.show();
	}

	/**
	 * This class contains the search filters used on the screen
	 * 
	 */
	private class SearchFilters {
		/**
		 * Immutable holder for the extra filters; a null date means no bound on that side of the
		 * range.
		 */
		private String taskName;
		private Date scheduledFromDate;
		private Date scheduledToDate;
		private boolean isFetchJobsPassDueDate;

		/**
		 * Built only by the filter dialog's OK handler, after the range has been validated.
		 */
		public SearchFilters(String taskNameField, Date scheduledFromDate,
				Date scheduledToDate, boolean isFetchJobsPassDueDate) {
			this.taskName = taskNameField;
			this.scheduledFromDate = scheduledFromDate;
			this.scheduledToDate = scheduledToDate;
			this.isFetchJobsPassDueDate = isFetchJobsPassDueDate;
		}

		public String getTaskName() {
			return taskName;
		}

		public Date getScheduledFromDate() {
			return scheduledFromDate;
		}

		public Date getScheduledToDate() {
			return scheduledToDate;
		}

		public boolean isFetchJobsPassDueDate() {
			return isFetchJobsPassDueDate;
		}
	}
}
