/*
 * Drives a form that creates a maintenance job or edits an existing one, then saves it through
 * CheckListDetailDataSource. onCreate resolves three lookup ids (service request, closed, open),
 * fills every spinner from the asset, lookup and user data sources, and, if a "Request" JSON extra
 * is present, copies that job into the fields. The "caller" extra decides whether the screen is in
 * update mode and which screen the close button opens. Each spinner is paired with an autocomplete
 * field whose listeners keep the two in step, and position 0 of every spinner list is a
 * "--Select--" prompt that validation treats as no choice. handleRaiseRequest reads the fields
 * back, validates them and builds a MaintenanceJobDTO; captured images travel through ImagePicker
 * and onActivityResult into a text field and its tag.
 */
package com.talrero.maintenancehandheldapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talrero.asset.data.AssetsList;
import com.talrero.asset.data.GenericAssetDTO;
import com.talrero.asset.loadvalue.AssetDataSource;
import com.talrero.checklistdetail.data.MaintenanceJobDTO;
import com.talrero.checklistdetail.loadvalue.CheckListDetailDataSource;
import com.talrero.lookups.data.MaintenanceLookUpValueList;
import com.talrero.lookups.loadvalue.LookUpDataSource;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.ImagePicker;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;
import com.talrero.users.data.UserDTO;
import com.talrero.users.data.UsersList;
import com.talrero.users.loadvalue.UserDataSource;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MaintenanceRequestActivity extends FoundationActivity {

    /**
     * Created in onCreate. Preference index 0 is read as the login id in disableFields,
     * updateFieldsWithData and handleRaiseRequest, so it must exist before any of them runs.
     */
    private PreferencesHandler preferencesHandler = null;
    /**
     * Set in onCreate only when the intent carries a "Request" extra, and stays null otherwise.
     * updateFieldsWithData reads it in both modes, and the update branch of handleRaiseRequest
     * copies its identity, checklist and audit fields into the saved job.
     */
    private MaintenanceJobDTO requestInfo = null;
    /**
     * One instance serves both onCreate and loadScreenSpinners. Each of them closes it in a
     * finally block, so each use first checks isDatabaseOpen and reopens it when needed.
     */
    private LookUpDataSource lookUpDataSource = null;
    private AssetDataSource assetDataSource = null;
    private UserDataSource userDataSource = null;
    /**
     * Lookup id of the service request type. It is written as the task type of every new job built
     * in handleRaiseRequest. A value of -1, the initial value, makes onCreate stop loading.
     */
    private int serviceReqLookUpValueId = -1;
    /**
     * Lookup id of the closed status. handleRaiseRequest stamps completedOn with the current time
     * only when the selected status equals this id, and leaves it empty otherwise.
     */
    private int closedLookUpValueId = -1;
    /**
     * Lookup id of the open status. It is preselected in the status spinner when a new request is
     * being created.
     */
    private int openLookUpValueId = -1;
    /**
     * Storage format with a 24-hour clock. Values read from requestInfo are parsed with it, and
     * every date put into a saved job is formatted with it.
     */
    private SimpleDateFormat dbDateFormat = null;
    /**
     * Display format with an abbreviated month name. Every date shown in or typed into the form
     * goes through it, so the date pickers and updateFieldsWithData must all produce exactly this
     * pattern.
     */
    private SimpleDateFormat screenDateFormat = null;
    /**
     * Screen that handleCloseScreen starts. onCreate overwrites this default in both branches once
     * the caller extra has been read.
     */
    private Class callerActivity = MaintenanceMainActivity.class;
    /**
     * Created anew by each handleCapturePicture call. onActivityResult forwards the camera result
     * to it and then reads the captured name and bitmap back.
     */
    private ImagePicker imagePicker = null;
    /**
     * The text field chosen by the last handleCapturePicture call. onActivityResult writes the
     * captured image name into it and the bitmap into its tag.
     */
    private EditText imageNameEntryField = null;
    /**
     * True only when the caller extra is exactly "MaintenanceRequestsActivity". It selects the
     * update paths in updateFieldsWithData and handleRaiseRequest, causes onCreate to call
     * disableFields, and exempts saves from the past-schedule check.
     */
    private boolean isUpdateReq = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, because every step of loading
        // looks up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenancerequestscreen);

        // Any exception in the steps below, including the lookup and spinner failures that are
        // rethrown with a localized prefix, ends loading and is shown in a single alert. In that
        // case the save button stays disabled, because it is only re-enabled at the end of this
        // block.
        try
        {
            // initializing device env.
            DeviceEnvironment deviceEnvironment = new DeviceEnvironment(getApplicationContext());

            // if the current orientation is landscape minimize resolution
            // layout so that screen can be viewed in full, else leave screen
            // the as it is.
            if (deviceEnvironment.getCurrentAppOrientation().compareTo("Landscape") == 0)
            {
                // performClick runs the click handler bound to this button in the layout, so
                // landscape starts in the same state a user tap would produce.
                Button minimizeOrMaximizeResolutionDetailsBtn = (Button) findViewById(R.id.minimizeOrMaximizeResolutionDetails);
                minimizeOrMaximizeResolutionDetailsBtn.performClick();
            }

            //initializing PreferencesHandler
            preferencesHandler = new PreferencesHandler(this);

            // initializing date formatters
            dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Both formats use the device's default locale and time zone, because no locale or
            // zone is passed to the constructors.
            screenDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

            // disabling save button until screen has loaded.
            final Button saveButton = (Button) findViewById(R.id.saveMaintenanceRequest);
            // Kept disabled until loading has finished, so that no save can run against
            // half-filled spinners or a partly copied request.
            saveButton.setEnabled(false);

            // determining the calling screen from activity extra
            Intent requestIntent = getIntent();

            // compareTo needs the extra to be present. Any value other than this exact string is
            // treated as a new request coming from the task detail screen.
            if ( requestIntent.getStringExtra("caller").compareTo("MaintenanceRequestsActivity") == 0 )
            {
                // Update mode is set here, before updateFieldsWithData runs, so that method takes
                // its update branch.
                isUpdateReq = true;
                callerActivity = MaintenanceRequestsActivity.class;
            }
            else
            {
                // Requests that come from the task detail screen are always created as new jobs,
                // even when a "Request" extra is supplied.
                callerActivity = TaskDetailActivity.class;
            }

            // getting lookup value ids from Lookup datasource.
            try
            {
                // lookup datasource
                lookUpDataSource = new LookUpDataSource(this);
                // The data source may still be open from earlier use, so it is opened only when
                // closed.
                if( !lookUpDataSource.isDatabaseOpen() )
                {
                    lookUpDataSource.open();
                }

                // All three ids are fetched in one session. The checks below treat -1, the initial
                // value of each field, as a lookup that is missing.
                serviceReqLookUpValueId = lookUpDataSource.fetchLookUpId(LookUpDataSource.LOOKUP_VALUE_SERVICE_REQ);
                closedLookUpValueId = lookUpDataSource.fetchLookUpId(LookUpDataSource.LOOKUP_VALUE_CLOSED);
                openLookUpValueId = lookUpDataSource.fetchLookUpId(LookUpDataSource.LOOKUP_VALUE_OPEN);
            }
            catch (Exception e)
            {
                // The cause's message is appended after the localized text, so the alert in
                // onCreate shows both parts.
                throw new Exception(getResources().getString(R.string.serviceReqLookupIDFetchFailedMess)+e.getMessage());
            }
            finally
            {
                // Runs on both success and failure. loadScreenSpinners reopens the same instance
                // for its own lookup queries.
                lookUpDataSource.close();
            }

            // The checks run in a fixed order, so when several ids are missing only the first one
            // is reported.
            if( serviceReqLookUpValueId == -1 )
            {
                throw new Exception(getResources().getString(R.string.ServiceReqLUIdNotPresentRReqFailedMessage));
            }
            if( closedLookUpValueId == -1 )
            {
                throw new Exception(getResources().getString(R.string.closeStatusLUNotPresentRReqFailedMessage));
            }
            if( openLookUpValueId == -1 )
            {
                throw new Exception(getResources().getString(R.string.openStatusLUIdNotPresentRReqFailedMessage));
            }

            // This must run before updateFieldsWithData, because that method searches the adapters
            // installed here to preselect the saved values.
            loadScreenSpinners();

            // initializing requestInfo from activity extra if present
            if ( requestIntent.hasExtra("Request") )
            {
                // The extra holds the job as JSON text, which is the form in which a
                // MaintenanceJobDTO is passed between screens here.
                String requestString = requestIntent.getStringExtra("Request");

                GsonBuilder gsonBuilder = new GsonBuilder();
                // The TypeToken tells Gson the exact target type, so fromJson builds a
                // MaintenanceJobDTO from the JSON fields.
                Type maintenanceJobDTOType = new TypeToken<MaintenanceJobDTO>(){}.getType();
                Gson gson = gsonBuilder.create();

                // Gson maps the JSON fields onto the DTO. updateFieldsWithData, called next,
                // depends on this object being set.
                requestInfo =  gson.fromJson(requestString,maintenanceJobDTOType);

                // updating fields with requestInfo data
                updateFieldsWithData();

                // disabling fields if it is update request.
                if ( isUpdateReq )
                {
                    // Called only in update mode. disableFields locks fields only when the
                    // logged-in user did not create the request.
                    disableFields();
                }
            }

            // Reached only when every step above succeeded, so a save can only start from a fully
            // loaded form.
            saveButton.setEnabled(true );

            // lets multi-line text fields scroll inside the parent scroll view
            View.OnTouchListener allowScrollOnTouchListener = new View.OnTouchListener()
            {
                // Shared by the two multi-line fields placed inside the scrolling parent.
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    // On every touch the parent is told not to take over the gesture, so dragging
                    // scrolls the text field's own content instead of the whole screen.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK strips the pointer-index bits, so only a real ACTION_UP hands
                    // scrolling back to the parent.
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            // Allow ScrollView to intercept touch events.
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the EditText still handles
                    // cursor placement and its own scrolling.
                    return false;
                }
            };

            // attaching touch listener to textview in scroll view
            final EditText requestDetailField = (EditText) findViewById(R.id.labelRequestDetailValue);
            // The request detail field gets the listener that lets its content scroll inside the
            // parent.
            requestDetailField.setOnTouchListener(allowScrollOnTouchListener);
            final EditText resolutionField = (EditText) findViewById(R.id.labelResolutionValue);
            // The resolution field shares the same listener object, which keeps no state of its
            // own.
            resolutionField.setOnTouchListener(allowScrollOnTouchListener);

            // Runs last, so focus ends on the toggle button rather than on any entry field the
            // steps above touched.
            captureFocus();

        }
        catch (Exception exception)
        {
            // Concatenating with "" turns a null exception message into the text "null" instead of
            // failing while the alert is built.
            TalreroAlertDialog screenLoadFailedAlert = new TalreroAlertDialog(this,getResources().getString(R.string.screenLoadFailedCaption),""+exception.getMessage());
            screenLoadFailedAlert.show();
        }
    }

    /**
     * Moves focus onto the button that collapses and expands the resolution section.
     */
    private void captureFocus ()
    {
        // capturing focus on minimize or maximize resolutionDetails
        Button minimizeOrMaximizeButton = (Button) findViewById(R.id.minimizeOrMaximizeResolutionDetails);

        minimizeOrMaximizeButton.requestFocus();
    }

    /**
     * Toggles the resolution section between GONE and VISIBLE. currentView must be a TextView,
     * such as a Button, because its text is switched to "-" while the section is shown and "+"
     * while it is hidden. Expanding also moves focus into the section. The method is public with a
     * single View parameter, which is the signature Android requires for a handler bound through a
     * layout onClick attribute.
     */
    public void minimizeOrMaximizeResolutionDetailsLayout (View currentView)
    {
        RelativeLayout resolutionDetailsLayout = (RelativeLayout) findViewById(R.id.resolutionDetailsLayout);

        if ( resolutionDetailsLayout.getVisibility() == View.GONE )
        {
            resolutionDetailsLayout.setVisibility(View.VISIBLE);
            resolutionDetailsLayout.requestFocus();
            ((TextView) currentView).setText("-");
        }
        else
        {
            resolutionDetailsLayout.setVisibility(View.GONE);
            ((TextView) currentView).setText("+");
        }
    }

    /**
     * Makes the request-side fields read-only when the logged-in user (preference index 0) differs
     * from the request's creator, comparing without regard to case. The status, resolution,
     * resolution image, comments and repair cost fields are left editable, so another user can
     * still record progress. The method does nothing when requestInfo is null. Any exception is
     * rethrown with a localized prefix, which stops the load in onCreate.
     */
    private void disableFields () throws Exception
    {
        try
        {
            if ( requestInfo != null )
            {
                String loginId = preferencesHandler.getSharedPreferenceValue(0);

                // compareToIgnoreCase returns 0 only for an equal login id, so the creator keeps
                // full editing rights.
                if ( loginId.compareToIgnoreCase(requestInfo.getCreatedBy()) != 0 )
                {
                    // For each entry field, both the autocomplete field and the button that opens
                    // its spinner are disabled, so neither path can change the value.
                    AutoCompleteTextView assetNameEntryField = (AutoCompleteTextView) findViewById(R.id.labelAssetNameEntryFieldInMReq);
                    assetNameEntryField.setEnabled(false);
                    Button openAssetSpinner = (Button) findViewById(R.id.openAssetsSpinnerBtnInMReq);
                    openAssetSpinner.setEnabled(false);

                    EditText reqDateField = (EditText) findViewById(R.id.labelRequestDateValue);
                    reqDateField.setEnabled(false);
                    EditText scheduledDateField = (EditText) findViewById(R.id.labelScheduledDateInMaintenanceReqValue);
                    scheduledDateField.setEnabled(false);

                    EditText titleField = (EditText) findViewById(R.id.labelTitleValue);
                    titleField.setEnabled(false);

                    AutoCompleteTextView reqTypeEntryField = (AutoCompleteTextView) findViewById(R.id.reqTypeEntryFieldInMRequest);
                    reqTypeEntryField.setEnabled(false);
                    Button openReqTypeSpinner = (Button) findViewById(R.id.openReqTypeSpinnerBtnInMRequest);
                    openReqTypeSpinner.setEnabled(false);

                    AutoCompleteTextView priorityEntryField = (AutoCompleteTextView) findViewById(R.id.priorityEntryFieldInMRequest);
                    priorityEntryField.setEnabled(false);
                    Button prioritySpinner = (Button) findViewById(R.id.openPrioritySpinnerBtnInMRequest);
                    prioritySpinner.setEnabled(false);

                    EditText reqDetailField = (EditText) findViewById(R.id.labelRequestDetailValue);
                    reqDetailField.setEnabled(false);

                    EditText contactPersonField = (EditText) findViewById(R.id.labelContactPersonValue);
                    contactPersonField.setEnabled(false);
                    EditText phoneField = (EditText) findViewById(R.id.labelPhoneValue);
                    phoneField.setEnabled(false);
                    EditText emailField = (EditText) findViewById(R.id.labelEmailValue);
                    emailField.setEnabled(false);

                    Button reqImageField = (Button) findViewById(R.id.attachReqImage);
                    reqImageField.setEnabled(false);

                    AutoCompleteTextView assignedToEntryField = (AutoCompleteTextView) findViewById(R.id.assignedToEntryFieldInMRequest);
                    assignedToEntryField.setEnabled(false);
                    Button assignedToSpinner = (Button) findViewById(R.id.openAssignedToSpinnerBtnInMRequest);
                    assignedToSpinner.setEnabled(false);

                    Button attachPicture = (Button) findViewById(R.id.attachReqImage);
                    attachPicture.setEnabled(false);
                }
            }
        }
        catch (Exception e)
        {
            // The localized prefix is joined to the cause's message, matching the error style used
            // in onCreate.
            throw new Exception(getResources().getString(R.string.disableFieldFailedMessage)+e.getMessage());
        }
    }

    /**
     * Opens a date picker that starts on the date already in the scheduled field, or on today when
     * the field is empty or its text fails to parse with screenDateFormat. A picked date replaces
     * the whole field with that day at 00:00:00, so any time set earlier is dropped and
     * handleScheduledTime has to be used afterwards. The time part is therefore lost whenever a
     * date is picked.
     */
    public void handleScheduledDate (View currentView)
    {
        try
        {
            final EditText currentEditText = (EditText) findViewById(R.id.labelScheduledDateInMaintenanceReqValue);

            final Calendar calendar = Calendar.getInstance();

            if ( currentEditText.getText().toString().compareTo("") != 0 )
            {
                String selectedDate = currentEditText.getText().toString();

                Date setDate = null;
                try
                {
                    // A parse failure is ignored on purpose, so the picker falls back to the
                    // current date instead of showing an error.
                    setDate = screenDateFormat.parse(selectedDate);
                    calendar.setTime(setDate);
                }
                catch (ParseException e)
                {
                }
            }

            int currentYear = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, the same numbering DatePickerDialog expects, so no
            // adjustment is needed.
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog scheduledDateToPicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day)
                {
                    // The picker reports year, month and day with the same zero-based month used
                    // by Calendar, and convertToDatePickerFormat formats them with the time set to
                    // midnight.
                    currentEditText.setText(convertToDatePickerFormat(year,month,day,0,0,0));
                }
            }, currentYear, currentMonth, currentDay);

            scheduledDateToPicker.show();
        }
        catch (Exception e)
        {
            TalreroAlertDialog setDateFailed = new TalreroAlertDialog(this,getResources().getString(R.string.setDateFailedCaption),"Exception: "+e.getMessage());
            setDateFailed.show();
        }
    }

    /**
     * Opens a time picker that starts from the time in the scheduled field, or from the current
     * time when the field is empty. The picked hour and minute are combined with the date held in
     * the captured calendar, and the seconds are set to 0. For example, a field that shows 09:15
     * on some day becomes that same day at 14:40:00 after 14:40 is picked.
     */
    public void handleScheduledTime (View currentView)
    {
        try
        {
            final EditText scheduleDateField = (EditText) findViewById(R.id.labelScheduledDateInMaintenanceReqValue);

            final Calendar calendar = Calendar.getInstance();

            if ( scheduleDateField.getText().toString().compareTo("") != 0 )
            {
                // Unlike handleScheduledDate, a parse failure here is not caught locally, so it
                // reaches the catch below and shows the set-time alert.
                calendar.setTime(screenDateFormat.parse(scheduleDateField.getText().toString()));
            }

            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);

            TimePickerDialog startTimePicker= new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
            {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                {
                    // The calendar captured when the dialog opened supplies the date, so the date
                    // already in the field is kept. When the field was empty, today's date is
                    // used.
                    scheduleDateField.setText(convertToDatePickerFormat(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),hourOfDay,minute,0));
                }
            }, currentHour, currentMinute, false);

            startTimePicker.show();
        }
        catch (Exception e)
        {
            TalreroAlertDialog setTimeFailed = new TalreroAlertDialog(this,getResources().getString(R.string.setTimeFailedCaption),"Exception: "+e.getMessage());
            setTimeFailed.show();
        }
    }

    /**
     * Builds a date from separate fields and formats it with screenDateFormat. month is
     * zero-based, as Calendar expects.
     */
    private String convertToDatePickerFormat (int year,int month,int day,int hour,int min,int sec)
    {
        Calendar cal = Calendar.getInstance();
        // Clearing the calendar to epoch first zeroes the millisecond field, which Calendar.set
        // with six fields leaves unchanged. The result therefore carries no leftover milliseconds
        // from the current time.
        cal.setTimeInMillis(0);
        cal.set(year,month,day,hour,min,sec);

        Date date = cal.getTime();

        return screenDateFormat.format(date);
    }

    /**
     * Fills the asset, request type, priority, status and assigned-to spinners from three data
     * sources. Each spinner list gets a "--Select--" prompt at position 0, while its paired
     * autocomplete field gets only the real entries through subList(1, size). Because of that
     * offset, positions in the drop-down differ from spinner positions, and the listeners map
     * between them by object lookup. A failure in any block is rethrown with a block-specific
     * prefix, and later blocks do not run.
     */
    private void loadScreenSpinners () throws Exception
    {
        // assets
        try
        {
            assetDataSource = new AssetDataSource(this);
            // A fresh data source is opened here and closed in the finally block below, even when
            // fetching fails.
            assetDataSource.open();

            // Getting Assets List from database
            final AssetsList dbAssets = assetDataSource.fetchAllAssets();
            // A null list means there are no assets stored locally. The thrown message asks the
            // user to sync.
            if( dbAssets == null )
            {
                throw new Exception(getResources().getString(R.string.noAssetsPlzSyncMessage));
            }

            // add prompt text to Assets List
            dbAssets.add(0,new GenericAssetDTO(-1,"--Select--","",-1,-1, "", "", "", "", "","",-1,0.00000,0.00000,0.00000,"N","","","",-1, false,"",""));

            // initialize Spinner with Asset list.
            final Spinner assetNameSpinner = (Spinner) findViewById(R.id.labelAssetsSpinnerInMReq);

            // Installing adaptor to bind assetList details to spinner
            ArrayAdapter<GenericAssetDTO> assetAdaptor = new ArrayAdapter<GenericAssetDTO>(this, android.R.layout.simple_spinner_item, dbAssets.getList());

            // Installing adaptor to bind assetList details to spinner
            assetAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The spinner shows the full list, including the prompt. handleRaiseRequest rejects
            // position 0 as "no asset chosen".
            assetNameSpinner.setAdapter(assetAdaptor);

            // configuring AutoComplete text view field
            final AutoCompleteTextView assetEntryField = (AutoCompleteTextView) findViewById(R.id.labelAssetNameEntryFieldInMReq);

            // With a threshold of 1, suggestions appear after the first typed character. The
            // drop-down is made as wide as the screen in pixels.
            assetEntryField.setThreshold(1);
            assetEntryField.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);

            // Installing adaptor to bind assets details to AutoComplete text view
            assetEntryField.setAdapter(new ArrayAdapter<GenericAssetDTO>(this, android.R.layout.simple_spinner_item, dbAssets.getList().subList(1,dbAssets.getList().size())));

            // On tapping the drop drop item set spinner a complete text view accordingly
            assetEntryField.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // parent here is the autocomplete field's filtered drop-down, so position
                    // counts only the currently shown matches.
                    GenericAssetDTO selectedItem = (GenericAssetDTO) parent.getItemAtPosition(position);

                    // indexOf on the full list, which includes the prompt at 0, finds the spinner
                    // position of the tapped asset. For example, the second real asset sits at
                    // index 2 there, whatever position it had in the filtered drop-down.
                    int index = dbAssets.getList().indexOf(selectedItem);

                    assetNameSpinner.setSelection(index);
                }
            });

            // on touch action deactivate spinner assets and remove text from auto complete view.
            assetEntryField.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    // Every touch-down resets the spinner to the prompt and clears the field, so
                    // the user starts typing from an empty field.
                    if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        assetNameSpinner.setSelection(0);
                        assetEntryField.setText("");
                    }
                    // Returning false lets the field go on to its normal touch handling, so it
                    // still takes focus and shows the keyboard.
                    return false;
                }
            });

            // A synthetic touch-down at load runs the listener above once, so the field starts
            // empty and the spinner starts on the prompt.
            assetEntryField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis()+100,MotionEvent.ACTION_DOWN,0,0,0));


            // On selecting info from spinner set auto complete view accordingly
            assetNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Choosing from the spinner writes the asset's name into the field.
                    // dismissDropDown closes the suggestion list that setText can open by
                    // filtering.
                    assetEntryField.setText(((GenericAssetDTO) parent.getItemAtPosition(position)).getAssetName());
                    assetEntryField.dismissDropDown();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });

        }
        catch (Exception e)
        {
            // The localized prefix is put before the cause's message. The finally block still
            // closes the asset data source.
            throw new Exception(getResources().getString(R.string.assetSpinnerPopulateFailedMessage)+e.getMessage());
        }
        finally
        {
            // Closing here means the asset data source is never left open after loading, whether
            // or not it succeeded.
            assetDataSource.close();
        }

        // lookups
        try
        {
            // request type
            try
            {
                // onCreate closed this shared instance after reading the ids, so it is reopened
                // here. A single close in the outer finally block covers all three lookup blocks.
                if( !lookUpDataSource.isDatabaseOpen() )
                {
                    lookUpDataSource.open();
                }

                // getting request type lookup values from lookup datasource.
                final MaintenanceLookUpValueList reqTypeLUList = lookUpDataSource.fetchLookUp(LookUpDataSource.LOOKUP_REQUEST_TYPE);
                // A missing lookup list is reported with the lookup's name placed before the
                // localized sync message.
                if( reqTypeLUList == null )
                {
                    throw new Exception(LookUpDataSource.LOOKUP_REQUEST_TYPE + getResources().getString(R.string.lookUpNotPresentPlzSyncMessage));
                }

                // add prompt text to request type lookuplist
                reqTypeLUList.add(0,new LookupValuesDTO(-1,-1,"","--Select--","",false));

                // initialize Spinner with reqTypeLUList.
                final Spinner requestType = (Spinner) findViewById(R.id.labelRequestTypeSpinnerInMReq);

                // Installing adaptor to bind reqTypeLUList details to spinner
                ArrayAdapter<LookupValuesDTO> reqTypeAdaptor = new ArrayAdapter<LookupValuesDTO>(this, android.R.layout.simple_spinner_item, reqTypeLUList.getList());

                // Installing adaptor to bind reqTypeLUList details to spinner
                reqTypeAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Request type uses the same spinner and autocomplete pairing as assets, with the
                // prompt at position 0.
                requestType.setAdapter(reqTypeAdaptor);

                // configuring AutoComplete text view field
                final AutoCompleteTextView reqTypeEntryField = (AutoCompleteTextView) findViewById(R.id.reqTypeEntryFieldInMRequest);

                // The threshold and drop-down width follow the same settings used for the asset
                // field.
                reqTypeEntryField.setThreshold(1);
                reqTypeEntryField.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);

                // Installing adaptor to bind reqTypeLUList details to AutoComplete text view
                reqTypeEntryField.setAdapter(new ArrayAdapter<LookupValuesDTO>(this, android.R.layout.simple_spinner_item, reqTypeLUList.getList().subList(1,reqTypeLUList.getList().size())));

                // On tapping the drop drop item set spinner a complete text view accordingly
                reqTypeEntryField.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        LookupValuesDTO selectedItem = (LookupValuesDTO) parent.getItemAtPosition(position);

                        // Maps the filtered drop-down choice to the spinner through the full list,
                        // whose index 0 is the prompt.
                        int index = reqTypeLUList.getList().indexOf(selectedItem);

                        requestType.setSelection(index);
                    }
                });

                // on touch action reset request type spinner and remove text from auto complete view.
                reqTypeEntryField.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            // Touching the field resets request type to the prompt, so an
                            // unfinished edit leaves nothing selected.
                            requestType.setSelection(0);
                            reqTypeEntryField.setText("");
                        }
                        return false;
                    }
                });

                // This synthetic touch-down gives request type the same empty start state as the
                // asset field.
                reqTypeEntryField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis()+100,MotionEvent.ACTION_DOWN,0,0,0));

                // On selecting info from spinner set auto complete view accordingly
                requestType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The spinner's choice is shown in the field as its lookup value text.
                        reqTypeEntryField.setText(((LookupValuesDTO) parent.getItemAtPosition(position)).getLookupValue());
                        reqTypeEntryField.dismissDropDown();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });
            }
            catch (Exception e)
            {
                // Wrapped here and then again by onCreate's alert. The outer finally block still
                // closes the lookup source.
                throw new Exception(getResources().getString(R.string.reqTypeSpinnerPopulationFailedMessage)+e.getMessage());
            }

            // priority
            try
            {
                // The data source is still open from the request type block, so this check
                // normally skips the open call.
                if( !lookUpDataSource.isDatabaseOpen() )
                {
                    lookUpDataSource.open();
                }

                // getting priority lookup values from lookup datasource.
                final MaintenanceLookUpValueList priorityValuesList = lookUpDataSource.fetchLookUp(LookUpDataSource.LOOKUP_PRIORITY);
                // The priority lookup is required in the same way as request type, and its absence
                // stops loading.
                if( priorityValuesList == null )
                {
                    throw new Exception(LookUpDataSource.LOOKUP_PRIORITY + getResources().getString(R.string.lookUpNotPresentPlzSyncMessage));
                }

                // add prompt text to priority lookuplist
                priorityValuesList.add(0,new LookupValuesDTO(-1,-1,"","--Select--","",false));

                // initialize Spinner with priorityValuesList.
                final Spinner prioritySpinner = (Spinner) findViewById(R.id.labelPrioritySpinnerInMReq);

                // Installing adaptor to bind priorityValuesList details to spinner
                ArrayAdapter<LookupValuesDTO> priorityAdaptor = new ArrayAdapter<LookupValuesDTO>(this, android.R.layout.simple_spinner_item, priorityValuesList.getList());

                // Installing adaptor to bind priorityValuesList details to spinner
                priorityAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The priority spinner follows the same pattern, and handleRaiseRequest rejects
                // position 0.
                prioritySpinner.setAdapter(priorityAdaptor);

                // configuring AutoComplete text view field for priority
                final AutoCompleteTextView priorityEntryField = (AutoCompleteTextView) findViewById(R.id.priorityEntryFieldInMRequest);

                priorityEntryField.setThreshold(1);
                priorityEntryField.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);

                // Installing adaptor to bind priorityValuesList details to AutoComplete text view
                priorityEntryField.setAdapter(new ArrayAdapter<LookupValuesDTO>(this, android.R.layout.simple_spinner_item, priorityValuesList.getList().subList(1,priorityValuesList.getList().size())));

                // On tapping the drop down item set spinner a complete text view accordingly
                priorityEntryField.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        LookupValuesDTO selectedItem = (LookupValuesDTO) parent.getItemAtPosition(position);

                        // indexOf on the full list gives the spinner position, which is one higher
                        // than the entry's place in the unfiltered drop-down.
                        int index = priorityValuesList.getList().indexOf(selectedItem);

                        prioritySpinner.setSelection(index);
                    }
                });

                // on touch action reset priority spinner and remove text from auto complete view.
                priorityEntryField.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            // Resets priority to the prompt on each touch-down, in step with
                            // clearing the text.
                            prioritySpinner.setSelection(0);
                            priorityEntryField.setText("");
                        }
                        return false;
                    }
                });

                // Clears the priority field and resets its spinner once at load.
                priorityEntryField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis()+100,MotionEvent.ACTION_DOWN,0,0,0));

                // On selecting info from spinner set auto complete view accordingly
                prioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The lookup value text mirrors the selected priority in the autocomplete
                        // field.
                        priorityEntryField.setText(((LookupValuesDTO) parent.getItemAtPosition(position)).getLookupValue());
                        priorityEntryField.dismissDropDown();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });
            }
            catch (Exception e)
            {
                // A priority failure carries its own prefix, so the alert shows which list could
                // not load.
                throw new Exception(getResources().getString(R.string.prioritySpinnerPopulationFailedMessage)+e.getMessage());
            }

            // status
            try
            {
                // This is the last use of the lookup source in this method.
                if( !lookUpDataSource.isDatabaseOpen() )
                {
                    lookUpDataSource.open();
                }

                // getting status lookup values from lookup datasource.
                final MaintenanceLookUpValueList statusLookUpsList = lookUpDataSource.fetchLookUp(LookUpDataSource.LOOKUP_STATUS);
                if( statusLookUpsList == null )
                {
                    throw new Exception(LookUpDataSource.LOOKUP_STATUS + getResources().getString(R.string.lookUpNotPresentPlzSyncMessage));
                }

                // add prompt text to status lookuplist
                statusLookUpsList.add(0,new LookupValuesDTO(-1,-1,"","--Select--","",false));

                // initialize Spinner with statusLookUpsList.
                final Spinner statusSpinner = (Spinner) findViewById(R.id.labelStatusSpinnerInMReq);

                // Installing adaptor to bind statusLookUpsList details to spinner
                ArrayAdapter<LookupValuesDTO> statusAdaptor = new ArrayAdapter<LookupValuesDTO>(this, android.R.layout.simple_spinner_item, statusLookUpsList.getList());

                // Installing adaptor to bind statusLookUpsList details to spinner
                statusAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // The status spinner uses the same pattern, and position 0 stays the prompt.
                statusSpinner.setAdapter(statusAdaptor);

                // configuring AutoComplete text view field for status
                final AutoCompleteTextView statusEntryField = (AutoCompleteTextView) findViewById(R.id.statusEntryFieldInMRequest);

                statusEntryField.setThreshold(1);
                statusEntryField.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);

                // Installing adaptor to bind statusLookUpsList details to AutoComplete text view
                statusEntryField.setAdapter(new ArrayAdapter<LookupValuesDTO>(this, android.R.layout.simple_spinner_item, statusLookUpsList.getList().subList(1,statusLookUpsList.getList().size())));

                // On tapping the drop down item set spinner a complete text view accordingly
                statusEntryField.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        LookupValuesDTO selectedItem = (LookupValuesDTO) parent.getItemAtPosition(position);

                        // The same object-lookup mapping is used, so filtering does not shift the
                        // chosen status.
                        int index = statusLookUpsList.getList().indexOf(selectedItem);

                        statusSpinner.setSelection(index);
                    }
                });

                // on touch action reset status spinner and remove text from auto complete view.
                statusEntryField.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent)
                    {
                        if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            // Touching the status field clears it and resets the spinner, as with
                            // the other fields.
                            statusSpinner.setSelection(0);
                            statusEntryField.setText("");
                        }
                        return false;
                    }
                });

                // Gives the status field the same initial reset at load.
                statusEntryField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis()+100,MotionEvent.ACTION_DOWN,0,0,0));

                // On selecting info from spinner set auto complete view accordingly
                statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The field shows the chosen status's lookup value.
                        statusEntryField.setText(((LookupValuesDTO) parent.getItemAtPosition(position)).getLookupValue());
                        statusEntryField.dismissDropDown();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });
            }
            catch (Exception e)
            {
                // Status failures are reported with their own prefix.
                throw new Exception(getResources().getString(R.string.statusSpinnerPopulationFailedMessage)+e.getMessage());
            }
        }
        finally
        {
            // closing the data source
            lookUpDataSource.close();
        }

        // users
        try
        {
            // The user source is created and opened fresh, and it is closed in the finally block
            // below.
            userDataSource = new UserDataSource(this);
            userDataSource.open();

            // Getting Users List from database
            final UsersList usersList = userDataSource.getAllUsers();
            // A null list means no users are stored locally, and the message asks the user to
            // sync.
            if( usersList == null )
            {
                throw new Exception(getResources().getString(R.string.usersNotPresentPlzSyncMessage));
            }

            // add prompt text to Users List
            usersList.add(0,new UserDTO(-1,"--Select--","","",-1,-1,"","",false,"",""));

            // initialize Spinner with users list.
            final Spinner assignedToSpinner = (Spinner) findViewById(R.id.labelAssignedToSpinnerInMReq);

            // Installing adaptor to bind usersList details to spinner
            ArrayAdapter<UserDTO> assignedToSpinnerAdaptor = new ArrayAdapter<UserDTO>(this, android.R.layout.simple_spinner_item, usersList.getList());

            // Installing adaptor to bind usersList details to spinner
            assignedToSpinnerAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The assigned-to spinner lists every user after the prompt. handleRaiseRequest saves
            // both the name and the id of the chosen user.
            assignedToSpinner.setAdapter(assignedToSpinnerAdaptor);

            // configuring AutoComplete text view field
            final AutoCompleteTextView assignedToEntryField = (AutoCompleteTextView) findViewById(R.id.assignedToEntryFieldInMRequest);

            // Suggestions appear after one character and use the full screen width, like the other
            // fields.
            assignedToEntryField.setThreshold(1);
            assignedToEntryField.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);

            // Installing adaptor to bind users details to AutoComplete text view
            assignedToEntryField.setAdapter(new ArrayAdapter<UserDTO>(this, android.R.layout.simple_spinner_item, usersList.getList().subList(1,usersList.getList().size())));

            // On tapping the drop drop item set spinner a complete text view accordingly
            assignedToEntryField.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    UserDTO selectedUser = (UserDTO) parent.getItemAtPosition(position);

                    // indexOf on the full users list, prompt included, turns the tapped suggestion
                    // into the spinner position.
                    int index = usersList.getList().indexOf(selectedUser);

                    assignedToSpinner.setSelection(index);
                }
            });

            // on touch action reset assigned to spinner and remove text from auto complete view.
            assignedToEntryField.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        // Each touch-down resets the assigned user to the prompt and clears the
                        // typed name.
                        assignedToSpinner.setSelection(0);
                        assignedToEntryField.setText("");
                    }
                    return false;
                }
            });

            // Clears the field once at load, like the other paired fields.
            assignedToEntryField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis()+100,MotionEvent.ACTION_DOWN,0,0,0));


            // On selecting info from spinner set auto complete view accordingly
            assignedToSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // The field shows getUserName, the same value that handleRaiseRequest stores
                    // as the assignee's name.
                    assignedToEntryField.setText(((UserDTO) parent.getItemAtPosition(position)).getUserName());
                    assignedToEntryField.dismissDropDown();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });

        }
        catch (Exception e)
        {
            // Assigned-to failures get their own prefix. The finally block still closes the user
            // source.
            throw new Exception(getResources().getString(R.string.assignedToSpinnerPopulationFailedMessage)+e.getMessage());
        }
        finally
        {
            // Closing here ensures the user data source is not left open after loading.
            userDataSource.close();
        }
    }

    /**
     * Copies requestInfo into the form. In update mode every field is filled, stored dates are
     * converted from dbDateFormat to screenDateFormat, and each spinner is set by matching ids.
     * For a new request, only the request date (now), title, contact person (login id), asset and
     * open status are set. It must run after loadScreenSpinners. Any id that matches no spinner
     * entry throws, and that stops the whole screen load.
     */
    private void updateFieldsWithData() throws Exception
    {
        try
        {
            if ( isUpdateReq )
            {
                // request date
                EditText reqDateText = (EditText) findViewById(R.id.labelRequestDateValue);
                // Parses the stored text with dbDateFormat and re-formats it for display. A stored
                // value in any other pattern throws ParseException.
                reqDateText.setText(screenDateFormat.format(dbDateFormat.parse(requestInfo.getRequestDate())));

                // scheduled date
                EditText scheduledDateText = (EditText) findViewById(R.id.labelScheduledDateInMaintenanceReqValue);
                scheduledDateText.setText(screenDateFormat.format(dbDateFormat.parse(requestInfo.getChklstScheduleTime())));

                // title
                EditText titleText = (EditText) findViewById(R.id.labelTitleValue);
                titleText.setText(requestInfo.getTaskName());

                // request detail
                EditText requestDetailText = (EditText) findViewById(R.id.labelRequestDetailValue);
                requestDetailText.setText(requestInfo.getRequestDetail());

                EditText contactPersonText = (EditText) findViewById(R.id.labelContactPersonValue);
                contactPersonText.setText(requestInfo.getRequestedBy());
                EditText phoneText = (EditText) findViewById(R.id.labelPhoneValue);
                phoneText.setText(requestInfo.getContactPhone());
                EditText emailText = (EditText) findViewById(R.id.labelEmailValue);
                emailText.setText(requestInfo.getContactEmailId());
                EditText reqImageText = (EditText) findViewById(R.id.labelReqImageEntryField);
                reqImageText.setText(requestInfo.getImageName());

                // resolution
                EditText resImageText = (EditText) findViewById(R.id.labelResolutionImageEntryField);
                resImageText.setText(requestInfo.getDocFileName());

                EditText resolutionText = (EditText) findViewById(R.id.labelResolutionValue);
                resolutionText.setText(requestInfo.getResolution());

                Button commentsButton = (Button) findViewById(R.id.labelCommentsEntryField);
                // The saved comment history is kept in the button's tag, while the button's text
                // is kept for a new entry. handleRaiseRequest later appends that text to the tag.
                commentsButton.setTag(requestInfo.getComments());

                EditText repairCostText = (EditText) findViewById(R.id.labelRepairCostValue);
                // "-1" marks an unset repair cost and is shown as empty. handleRaiseRequest writes
                // "-1" back when the field is left empty, so the round trip keeps the same marker.
                repairCostText.setText(requestInfo.getRepairCost().compareTo("-1") == 0 ? "" : requestInfo.getRepairCost());

                EditText requestIdText = (EditText) findViewById(R.id.labelRequestIdValue);
                // The request id field shows the checklist detail id of the job being edited.
                requestIdText.setText( String.valueOf( requestInfo.getMaintChklstdetId() ));

                // asset
                Spinner assetSpinner = (Spinner) findViewById(R.id.labelAssetsSpinnerInMReq);
                // The spinner's own adapter is searched, because it holds the list with the prompt
                // at position 0.
                SpinnerAdapter assetSpinnerAdapter = assetSpinner.getAdapter();
                GenericAssetDTO spinnerItem = null;

                int assetIndex = -1;
                // The search starts at 1 to skip the prompt and stops at the first match through
                // the loop condition. For example, if positions 1 to 3 hold asset ids 7, 9 and 12
                // and the request's asset id is 9, assetIndex becomes 2.
                for ( int sAIterator = 1; assetIndex == -1 && sAIterator < assetSpinnerAdapter.getCount() ; sAIterator ++)
                {
                    spinnerItem = (GenericAssetDTO) assetSpinnerAdapter.getItem(sAIterator);
                    if ( spinnerItem.getAssetId() == requestInfo.getAssetId() )
                    {
                        assetIndex = sAIterator;
                    }
                }

                if ( assetIndex == -1 )
                {
                    // A request that refers to an asset missing from the local list cannot be
                    // shown, so loading stops with this message.
                    throw new Exception("Asset with Asset Id:"+requestInfo.getAssetId()+" not found in Asset Spinner");
                }

                assetSpinner.setSelection(assetIndex);

                // requestType
                Spinner requestTypeSpinner = (Spinner) findViewById(R.id.labelRequestTypeSpinnerInMReq);
                SpinnerAdapter reqTypeSpinnerAdapter = requestTypeSpinner.getAdapter();
                LookupValuesDTO spinnerItemR = null;

                int requestIndex = -1;
                // The same first-match search, this time comparing lookup value ids with the
                // stored request type id.
                for ( int sAIterator = 1; requestIndex == -1 && sAIterator < reqTypeSpinnerAdapter.getCount() ; sAIterator ++)
                {
                    spinnerItemR = (LookupValuesDTO) reqTypeSpinnerAdapter.getItem(sAIterator);
                    if (spinnerItemR.getLookupValueId() == requestInfo.getRequestType())
                    {
                        requestIndex = sAIterator;
                    }
                }

                if ( requestIndex == -1 )
                {
                    // The message names the missing request type id.
                    throw new Exception("Request Type with Id:" + requestInfo.getRequestType() + " not found in Request Spinner");
                }

                requestTypeSpinner.setSelection(requestIndex);

                // priority
                Spinner prioritySpinner = (Spinner) findViewById(R.id.labelPrioritySpinnerInMReq);
                SpinnerAdapter prioritySpinnerAdapter = prioritySpinner.getAdapter();
                LookupValuesDTO spinnerItemP = null;

                int priorityIndex = -1;
                // Priority is matched by lookup value id from position 1 onward.
                for ( int sAIterator = 1; priorityIndex == -1 && sAIterator < prioritySpinnerAdapter.getCount() ; sAIterator ++)
                {
                    spinnerItemP = (LookupValuesDTO) prioritySpinnerAdapter.getItem(sAIterator);
                    if (spinnerItemP.getLookupValueId() == requestInfo.getPriority())
                    {
                        priorityIndex = sAIterator;
                    }
                }

                if ( priorityIndex == -1 )
                {
                    throw new Exception("Priority with Id:"+requestInfo.getPriority()+" not found in Priority Spinner");
                }

                prioritySpinner.setSelection(priorityIndex);

                // status
                Spinner statusSpinner = (Spinner) findViewById(R.id.labelStatusSpinnerInMReq);
                SpinnerAdapter statusSpinnerAdapter = statusSpinner.getAdapter();
                LookupValuesDTO spinnerItemS = null;

                int statusIndex = -1;
                // Status is matched the same way. The saved status, not the open status, is
                // preselected when editing.
                for ( int sAIterator = 1; statusIndex == -1 && sAIterator < statusSpinnerAdapter.getCount() ; sAIterator ++)
                {
                    spinnerItemS = (LookupValuesDTO) statusSpinnerAdapter.getItem(sAIterator);
                    if (spinnerItemS.getLookupValueId() == requestInfo.getStatus())
                    {
                        statusIndex = sAIterator;
                    }
                }

                if ( statusIndex == -1 )
                {
                    throw new Exception("Status with Id:"+requestInfo.getStatus()+" not found in Status Spinner");
                }

                statusSpinner.setSelection(statusIndex);

                // assigned to
                Spinner assignedToSpinner = (Spinner) findViewById(R.id.labelAssignedToSpinnerInMReq);
                SpinnerAdapter assignedToSpinnerAdapter = assignedToSpinner.getAdapter();
                UserDTO spinnerItemAT = null;

                int assignedToIndex = -1;
                // The assigned user is matched by user id, while the error message below shows the
                // stored user name.
                for ( int sAIterator = 1; assignedToIndex == -1 && sAIterator < assignedToSpinnerAdapter.getCount() ; sAIterator ++)
                {
                    spinnerItemAT = (UserDTO) assignedToSpinnerAdapter.getItem(sAIterator);
                    if (spinnerItemAT.getUserId() == requestInfo.getAssignedUserId())
                    {
                        assignedToIndex = sAIterator;
                    }
                }
                if ( assignedToIndex == -1 )
                {
                    throw new Exception("User: "+requestInfo.getAssignedTo()+" not found in Assigned To Spinner");
                }

                // All five spinners are set only after every search has succeeded, because any
                // failed search throws first.
                assignedToSpinner.setSelection(assignedToIndex);
            }
            else // if not update request then populate request Date, Contact Person & status fields by system date and current login user
            {
                // request Date
                EditText reqDateText = (EditText) findViewById(R.id.labelRequestDateValue);
                // A new request is dated at the moment the form loads, and this text is what
                // handleRaiseRequest later saves as the request date.
                reqDateText.setText(screenDateFormat.format(new Date()));

                EditText titleText = (EditText) findViewById(R.id.labelTitleValue);
                // The title is taken from the passed-in job, so this branch depends on requestInfo
                // being set, which onCreate does before calling this method.
                titleText.setText(requestInfo.getTaskName());

                EditText contactPersonText = (EditText) findViewById(R.id.labelContactPersonValue);
                // The contact person defaults to the login id read from preference index 0, and
                // the user can still edit it.
                contactPersonText.setText(preferencesHandler.getSharedPreferenceValue(0));

                // asset
                Spinner assetSpinner = (Spinner) findViewById(R.id.labelAssetsSpinnerInMReq);
                SpinnerAdapter assetSpinnerAdapter = assetSpinner.getAdapter();
                GenericAssetDTO spinnerItem = null;

                int assetIndex = -1;
                // The asset of the passed-in job is preselected, using the same search from
                // position 1 as the update branch.
                for ( int sAIterator = 1; assetIndex == -1 && sAIterator < assetSpinnerAdapter.getCount() ; sAIterator ++)
                {
                    spinnerItem = (GenericAssetDTO) assetSpinnerAdapter.getItem(sAIterator);
                    if ( spinnerItem.getAssetId() == requestInfo.getAssetId() )
                    {
                        assetIndex = sAIterator;
                    }
                }

                if ( assetIndex == -1 )
                {
                    throw new Exception("Asset with Asset Id:"+requestInfo.getAssetId()+" not found in Asset Spinner");
                }

                assetSpinner.setSelection(assetIndex);

                // status
                Spinner statusSpinner = (Spinner) findViewById(R.id.labelStatusSpinnerInMReq);
                SpinnerAdapter statusSpinnerAdapter = statusSpinner.getAdapter();
                LookupValuesDTO spinnerItemS = null;

                int statusIndex = -1;
                // Unlike the other searches, this one starts at 0, so the prompt entry is compared
                // as well. The target is the open status id that onCreate checked was not -1.
                for ( int sAIterator = 0; statusIndex == -1 && sAIterator < statusSpinnerAdapter.getCount() ; sAIterator ++)
                {
                    spinnerItemS = (LookupValuesDTO) statusSpinnerAdapter.getItem(sAIterator);
                    if (spinnerItemS.getLookupValueId() == openLookUpValueId)
                    {
                        statusIndex = sAIterator;
                    }
                }

                if ( statusIndex == -1 )
                {
                    // Reached only when the open status id is missing from the status list, which
                    // also stops the load.
                    throw new Exception("Status with Id:"+openLookUpValueId+" not found in Status Spinner");
                }

                statusSpinner.setSelection(statusIndex);

            }
        }
        catch (Exception e)
        {
            // The localized prefix and the cause's message together become the text that onCreate
            // shows.
            throw new Exception(getResources().getString(R.string.updateFieldsFailedMessage)+e.getMessage());
        }
    }

    /**
     * Opens the status spinner's drop-down. Like the handlers below, it is public with a single
     * View parameter so a layout onClick attribute can bind it to the button beside the
     * autocomplete field.
     */
    public void handleOpenStatusSpinner (View currentView)
    {
        Spinner statusSpinner = (Spinner) findViewById(R.id.labelStatusSpinnerInMReq);
        statusSpinner.performClick();
    }

    /**
     * Opens the asset spinner's selection list.
     */
    public void handleOpenAssetSpinner (View currentView)
    {
        Spinner assetSpinner = (Spinner) findViewById(R.id.labelAssetsSpinnerInMReq);
        assetSpinner.performClick();
    }

    /**
     * Opens the request type spinner's selection list.
     */
    public void handleOpenRequestTypeSpinner (View currentView)
    {
        Spinner reqTypeSpinner = (Spinner) findViewById(R.id.labelRequestTypeSpinnerInMReq);
        reqTypeSpinner.performClick();
    }

    /**
     * Opens the priority spinner's selection list.
     */
    public void handleOpenPrioritySpinner (View currentView)
    {
        Spinner prioritySpinner = (Spinner) findViewById(R.id.labelPrioritySpinnerInMReq);
        prioritySpinner.performClick();
    }

    /**
     * Opens the assigned-to spinner's selection list.
     */
    public void handleOpenAssignedToSpinner (View currentView)
    {
        Spinner assignedToSpinner = (Spinner) findViewById(R.id.labelAssignedToSpinnerInMReq);
        assignedToSpinner.performClick();
    }

    /**
     * Shows the image named in the request or resolution image field in a dialog titled with the
     * file name. If the field's tag holds a bitmap, that bitmap is shown directly. Otherwise the
     * name is resolved as a file in the app's external Pictures directory. Nothing happens when
     * the name is empty or when the tapped view is not one of the two view buttons.
     */
    public void handleShowImage (View currentView)
    {
        try
        {
            EditText imageNameField = null;
            // The clicked view's id decides which name field is read, and any other id returns
            // without doing anything.
            switch (currentView.getId())
            {
                case R.id.viewReqImage:
                    imageNameField = (EditText) findViewById(R.id.labelReqImageEntryField);
                    break;
                case R.id.viewResolutionImage:
                    imageNameField = (EditText) findViewById(R.id.labelResolutionImageEntryField);
                    break;
                default:
                    return;
            }

            // With an empty name there is nothing to show, so no dialog opens.
            if ( imageNameField.getText().toString().compareTo("") != 0 )
            {
                final TalreroAlertDialog imgDisplayAlert = new TalreroAlertDialog(this, imageNameField.getText().toString(), "");
                ImageView imgDisplayView = new ImageView(this);
                // A null tag means no image was captured in this session, which is the case for
                // names loaded from a saved request. Such an image is read from disk by name.
                if ( imageNameField.getTag() == null )
                {
                    // The name is joined onto the app-specific external Pictures path, which is
                    // where an image with this name is looked up.
                    File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + imageNameField.getText().toString());
                    Uri imageUri = Uri.fromFile(imageFile);
                    imgDisplayView.setImageURI(imageUri);
                }
                else
                {
                    // A bitmap captured in this session is shown directly from the tag that
                    // onActivityResult stored.
                    imgDisplayView.setImageBitmap((Bitmap) imageNameField.getTag());
                }

                imgDisplayAlert.setView(imgDisplayView);
                // The only button, OK, simply dismisses the dialog.
                imgDisplayAlert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });

                imgDisplayAlert.show();
            }
        }
        catch (Exception exception)
        {
            // Failures while loading or showing the image are reported with the exception's
            // message.
            TalreroAlertDialog showImageFailedAlert = new TalreroAlertDialog(this,getResources().getString(R.string.showImageFailedCaption),"Exception: "+ exception.getMessage());
            showImageFailedAlert.show();
        }
    }

    /**
     * Records which name field should receive the captured image, then starts capture through a
     * new ImagePicker. The result arrives in onActivityResult. For an unrecognised view id,
     * imageNameEntryField keeps its previous value.
     */
    public void handleCapturePicture (View currentView)
    {
        switch (currentView.getId())
        {
            case R.id.attachReqImage:
                imageNameEntryField = (EditText) findViewById(R.id.labelReqImageEntryField);
                break;
            case R.id.attachResolutionImage:
                imageNameEntryField = (EditText) findViewById(R.id.labelResolutionImageEntryField);
                break;
        }

        // A new picker is made for each capture, so onActivityResult always reads from the capture
        // that was started last.
        imagePicker = new ImagePicker(this);
        imagePicker.captureImage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both values are set by handleCapturePicture, so results arriving before any capture
        // request are ignored.
        if (imagePicker != null && imageNameEntryField != null)
        {
            try
            {
                // The raw result is forwarded to the picker, which then reports whether capture
                // succeeded and exposes the image name and bitmap.
                imagePicker.onActivityResult(requestCode, resultCode, data);
                if (imagePicker.isImageCaptureSuccess())
                {
                    String imageName = imagePicker.getName();
                    // The name goes into the field's text and the bitmap into its tag.
                    // handleShowImage prefers that tag over loading from disk, and
                    // handleRaiseRequest saves only the name.
                    imageNameEntryField.setText(imageName);
                    imageNameEntryField.setTag(imagePicker.getImageBitmap());

                }
            }
            catch (Exception e)
            {
                // Capture failures are shown in an alert. The field keeps whatever it held before.
                TalreroAlertDialog imagePickFailed = new TalreroAlertDialog(this, getResources().getString(R.string.imageCaptureFailedMessage), "Exception: " + e.getMessage());
                imagePickFailed.show();
            }
        }
    }

    /**
     * Opens a dialog with an entry box for a new comment and, below it, the saved history split
     * into one line per list row. Done copies the entry into the button's text only;
     * handleRaiseRequest merges it into the history when saving. The combined length of history
     * and new entry is capped at 8000 characters. For example, a 7950-character history leaves
     * room for 50 new characters.
     */
    public void openCommentEntryDialogue (View currentView)
    {
        final int maxLength = 8000;
        int existingCharsLength = 0;
        AlertDialog.Builder commentsEntryDialogue =  new AlertDialog.Builder(this);
        commentsEntryDialogue.setTitle("Comment");

        RelativeLayout commentEntryLayout = new RelativeLayout(this);
        commentEntryLayout.setBackgroundColor(Color.GRAY);
        commentEntryLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // This list stays empty when the button has no tag, which is the case for a new request.
        List<String> commentsList = new ArrayList<>();
        Object buttonTagInfo = ((Button) currentView).getTag();
        if ( buttonTagInfo != null )
        {
            // History entries are separated by "\n", the separator handleRaiseRequest uses when it
            // appends a comment, so each saved comment appears as its own row.
            commentsList =  Arrays.asList(((Button) currentView).getTag().toString().split("\n"));
            // The history's length, newline characters included, is subtracted from the 8000 cap
            // in the length filter below.
            existingCharsLength = ((Button) currentView).getTag().toString().length();
        }

        final EditText commentEntryField = new EditText(this);
        commentEntryField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength-existingCharsLength)});
        // The entry box starts with the text of a previous Done that has not been saved yet, so
        // reopening the dialog does not lose it.
        commentEntryField.setText(((Button) currentView).getText().toString());
        // A fixed id is needed so the history list can be placed below this field through
        // RelativeLayout.BELOW.
        commentEntryField.setId(1001);
        commentEntryField.setBackgroundColor(Color.WHITE);
        commentEntryField.setGravity(Gravity.LEFT | Gravity.TOP);
        // Both views are 400 pixels tall and as wide as the parent.
        RelativeLayout.LayoutParams commentEntryFieldParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 400);
        commentEntryFieldParams.setMargins(4,4,4,4);
        commentEntryField.setLayoutParams(commentEntryFieldParams);
        commentEntryLayout.addView(commentEntryField);

        ListView prevCommentsList = new ListView(this);
        RelativeLayout.LayoutParams prevCommentsListParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 400);
        prevCommentsListParams.setMargins(4,4,4,4);
        // Places the history list under the entry field, using the id set above.
        prevCommentsListParams.addRule(RelativeLayout.BELOW, commentEntryField.getId());
        prevCommentsList.setLayoutParams(prevCommentsListParams);
        // Each history line is shown as one row of the built-in single-text list item.
        ArrayAdapter<String> prevCommentsAdaptor = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,commentsList);
        prevCommentsList.setAdapter(prevCommentsAdaptor);
        commentEntryLayout.addView(prevCommentsList);

        commentsEntryDialogue.setView(commentEntryLayout);
        // Done writes the entry into the button's text only. Neither the history tag nor the
        // database changes until a save.
        commentsEntryDialogue.setPositiveButton("Done", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ((Button) currentView).setText(commentEntryField.getText().toString());
            }
        });
        // Cancel discards the edit, and the button keeps its earlier text.
        commentsEntryDialogue.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        commentsEntryDialogue.show();
    }

    /**
     * Validates the form, builds a MaintenanceJobDTO and inserts or updates it through
     * CheckListDetailDataSource. Every validation failure is thrown as an exception with a
     * localized message, so the user sees it in the failure alert at the end. A new job gets -1
     * for every id it has no value for and the service request task type. An update carries
     * identity and checklist fields over from requestInfo. A successful save disables the save
     * button.
     */
    public void handleRaiseRequest (View currentView)
    {
        // Declared outside the try block so the finally block can close it. It stays null when
        // validation fails before the data source is created.
        CheckListDetailDataSource checkListDetailDataSource = null;

        try
        {
            // assets.
            Spinner assetSpinner = (Spinner) findViewById(R.id.labelAssetsSpinnerInMReq);

            // request date
            EditText reqDateField = (EditText) findViewById(R.id.labelRequestDateValue);

            // scheduled date
            EditText scheduledDateField = (EditText) findViewById(R.id.labelScheduledDateInMaintenanceReqValue);

            // title
            EditText titleField = (EditText) findViewById(R.id.labelTitleValue);

            // request type
            Spinner requestTypeSpinner = (Spinner) findViewById(R.id.labelRequestTypeSpinnerInMReq);

            // priority
            Spinner prioritySpinner = (Spinner) findViewById(R.id.labelPrioritySpinnerInMReq);

            // request details
            EditText reqDetailField = (EditText) findViewById(R.id.labelRequestDetailValue);

            // contact person, contact phone & contact email
            EditText contactPersonField = (EditText) findViewById(R.id.labelContactPersonValue);

            EditText contactPhoneField = (EditText) findViewById(R.id.labelPhoneValue);

            EditText contactEmailField = (EditText) findViewById(R.id.labelEmailValue);

            // request image
            EditText reqImageField = (EditText) findViewById(R.id.labelReqImageEntryField);

            // resolution image
            EditText resImageField = (EditText) findViewById(R.id.labelResolutionImageEntryField);

            // assigned to
            Spinner assignedToSpinner = (Spinner) findViewById(R.id.labelAssignedToSpinnerInMReq);

            // resolution
            EditText resolutionField = (EditText) findViewById(R.id.labelResolutionValue);

            // comments
            Button commentEntryField = (Button) findViewById(R.id.labelCommentsEntryField);

            // status
            Spinner statusSpinner = (Spinner) findViewById(R.id.labelStatusSpinnerInMReq);

            // repair cost
            EditText repairCostField = (EditText) findViewById(R.id.labelRepairCostValue);

            // request Id field
            EditText requestIdField = (EditText) findViewById(R.id.labelRequestIdValue);

            // validate mandatory fields
            if ( assetSpinner.getSelectedItemPosition() == 0 )
            {
                // Position 0 of every spinner is the "--Select--" prompt, so it means no choice
                // was made. The checks run in a fixed order and report only the first missing
                // field.
                throw new Exception(getResources().getString(R.string.selectAssetMessage));
            }
            if ( requestTypeSpinner.getSelectedItemPosition() == 0)
            {
                throw new Exception(getResources().getString(R.string.selectReqTypeMessage));
            }
            if ( prioritySpinner.getSelectedItemPosition() == 0)
            {
                throw new Exception(getResources().getString(R.string.selectPriorityMessage));
            }
            if ( assignedToSpinner.getSelectedItemPosition() == 0)
            {
                throw new Exception(getResources().getString(R.string.selectAssignToUserMessage));
            }
            if ( statusSpinner.getSelectedItemPosition() == 0)
            {
                throw new Exception(getResources().getString(R.string.selectStatus));
            }

            // Title, request detail, contact person and scheduled date are required. Phone, email,
            // images, resolution, comments and repair cost may be left empty.
            String title = titleField.getText().toString();
            if ( title.compareTo("") == 0 )
            {
                throw new Exception(getResources().getString(R.string.enterTitleMessage));
            }

            String reqDetail = reqDetailField.getText().toString();
            if ( reqDetail.compareTo("") == 0 )
            {
                throw new Exception(getResources().getString(R.string.enterReqDetailsMessage));
            }

            String contactPerson = contactPersonField.getText().toString();
            if ( contactPerson.compareTo("") == 0 )
            {
                throw new Exception(getResources().getString(R.string.enterContactPersonMessage));
            }

            if ( scheduledDateField.getText().toString().compareTo("") == 0 )
            {
                throw new Exception(getResources().getString(R.string.enterScheduledDateMessage));
            }

            // A scheduled text that does not match screenDateFormat throws ParseException, which
            // is reported through the failure alert.
            Date dateScheduled  = screenDateFormat.parse(scheduledDateField.getText().toString());
            Date todaysDate = new Date();
            // Only new requests are checked. equals matches only the exact same millisecond, so in
            // practice any schedule earlier than now is rejected. For example, a date chosen with
            // the date picker alone gets 00:00:00 and is rejected when it is today, unless a later
            // time is set with the time picker.
            if ( isUpdateReq == false && dateScheduled.equals(todaysDate) == false && dateScheduled.before(todaysDate) == true )
            {
                throw new Exception(getResources().getString(R.string.invalidScehduledDateMessage));
            }

            // This one timestamp, in storage format, is used for completedOn, createdOn and
            // modifiedOn and as the prefix of a new comment.
            String currentDate = dbDateFormat.format(todaysDate);

            // The selected item is the DTO object itself, so its id and name can be read directly.
            GenericAssetDTO selectedAsset = (GenericAssetDTO) assetSpinner.getSelectedItem();
            int assetId = selectedAsset.getAssetId();
            String assetName = selectedAsset.getAssetName();

            // The displayed request date is converted back to storage format. For a new request it
            // holds the moment the form was loaded, not the moment of saving.
            String reqDate = dbDateFormat.format(screenDateFormat.parse(reqDateField.getText().toString()));

            String scheduledDate = dbDateFormat.format(dateScheduled);

            // The id of the chosen lookup value is stored, not its display text.
            int reqType = ((LookupValuesDTO) requestTypeSpinner.getSelectedItem()).getLookupValueId();

            int priority = ((LookupValuesDTO) prioritySpinner.getSelectedItem()).getLookupValueId();

            String phoneNumber = contactPhoneField.getText().toString();

            String email = contactEmailField.getText().toString();

            String reqImage;
            if ( reqImageField.getText().toString().compareTo("") == 0 )
            {
                reqImage = "";
            }
            else
            {
                reqImage = reqImageField.getText().toString();
            }

            UserDTO assignedUserInfo = (UserDTO) assignedToSpinner.getSelectedItem();
            // Both the assignee's name and id are stored on the job.
            String assignedTo =  assignedUserInfo.getUserName();
            int assignedToUserId = assignedUserInfo.getUserId();

            String resolution = resolutionField.getText().toString();

            String comments;
            // A null tag means no comment history was loaded, which is the case when creating a
            // request.
            if ( commentEntryField.getTag() == null )
            {
                // No history yet (a new request): a non-empty entry becomes the first comment.
                comments = commentEntryField.getText().toString().compareTo("") == 0 ? "" : (currentDate+"-"+commentEntryField.getText());
            }
            else
            {
                // The button's tag holds the saved comment history and its text holds the new
                // entry. A non-empty entry is appended on a new line prefixed with the save time
                // in db format. For example, tag "old" and text "done" give
                // "old\n<currentDate>-done".
                comments = commentEntryField.getTag() + (commentEntryField.getText().toString().compareTo("") == 0 ? "" : ("\n"+currentDate+"-"+commentEntryField.getText()));
            }

            String resImage;
            if ( resImageField.getText().toString().compareTo("") == 0 )
            {
                resImage = "";
            }
            else
            {
                resImage = resImageField.getText().toString();
            }

            // The chosen status's lookup id is compared below with closedLookUpValueId to decide
            // whether completedOn gets a timestamp.
            int status = ((LookupValuesDTO) statusSpinner.getSelectedItem()).getLookupValueId();

            String repairCost;
            // An empty field is saved as "-1", and updateFieldsWithData shows "-1" as empty again.
            if ( repairCostField.getText().toString().compareTo("") == 0 )
            {
                repairCost = "-1";
            }
            else
            {
                repairCost = repairCostField.getText().toString();
            }

            // Preference index 0 gives the login id written as createdBy and modifiedBy for a new
            // job, and as modifiedBy for an update.
            String loginId = preferencesHandler.getSharedPreferenceValue(0);

            MaintenanceJobDTO raisedReq;

            if (isUpdateReq == false)
            {
                // A new job has no checklist, schedule, task, department, card or site yet, so
                // each of these ids is -1. Its source system id comes from Utilities.getDBUUID,
                // its creator and modifier are the login id, and it is marked as not synced.
                raisedReq = new MaintenanceJobDTO(-1, // checkListId
                        -1, // checkListDetId
                        -1, // scheduleId
                        -1, // taskId
                        this.serviceReqLookUpValueId, // taskType
                        title, // taskName
                        scheduledDate, // chklstScheduleTime
                        assignedTo, // taskAssignedTo
                        assignedToUserId, // taskAssignedToUserId
                        -1, // departmentId
                        status, // taskstatus
                        status == closedLookUpValueId ? currentDate : "", // completedons
                        title, // checkListName
                        "false", // validateTag
                        "", // cardNumber
                        -1, // cardId
                        "", // taskCardNumber
                        "false", // remarksMandatory
                        assetId, // assetId
                        assetName, // assetName
                        "", // assetType
                        "", // assetGroupName
                        "false", // chklistValue
                        "", // chklistRemarks
                        Utilities.getDBUUID(this), // sourceSystemId
                        -1, // durationToComplete
                        reqType, // requestType
                        reqDate, // requestDate
                        priority, // priority
                        reqDetail, // requestDetail
                        reqImage, // imageName
                        contactPerson, // requestedBy
                        phoneNumber, // contactPhone
                        email, // contactEmailId
                        resolution, // resolution
                        comments, // comments
                        repairCost, // repairCost
                        resImage, // docFileName
                        "", // attribute1
                        "Y", // isActive
                        loginId, // createdBy
                        currentDate, // createdOn
                        loginId, // modifiedBy
                        currentDate, // modifiedOn
                        "", // guid
                        -1, // siteId
                        false, // syncStatus
                        false // fetchFromChkLstTable
                );
            }
            else // state is update req
            {
                // Update: identity and checklist fields are carried over from requestInfo, along
                // with createdBy and createdOn. modifiedBy becomes the current login. completedOn is cleared
                // whenever the status is anything other than Closed.
                raisedReq = new MaintenanceJobDTO(requestInfo.getCheckListId(), // checkListId
                        requestInfo.getMaintChklstdetId(), // checkListDetId
                        requestInfo.getMaintScheduleId(), // scheduleId
                        requestInfo.getMaintTaskId(), // taskId
                        requestInfo.getMaintJobType(), // taskType
                        title, // taskName
                        scheduledDate, // chklstScheduleTime
                        assignedTo, // taskAssignedTo
                        assignedToUserId, // taskAssignedToUserId
                        requestInfo.getDepartmentId(), // departmentId
                        status, // taskstatus
                        status == closedLookUpValueId ? currentDate : "", // completedons
                        title, // checkListName
                        requestInfo.getValidateTag(), // validateTag
                        requestInfo.getCardNumber(), // cardNumber
                        requestInfo.getCardId(), // cardId
                        requestInfo.getTaskCardNumber(), // taskCardNumber
                        requestInfo.getRemarksMandatory(), // remarksMandatory
                        assetId, // assetId
                        assetName, // assetName
                        requestInfo.getAssetType(), // assetType
                        requestInfo.getAssetGroupName(), // assetGroupName
                        requestInfo.getChklistValue(), // chklistValue
                        requestInfo.getChklistRemarks(), // chklistRemarks
                        requestInfo.getSourceSystemId(), // sourceSystemId
                        requestInfo.getDurationToComplete(), // durationToComplete
                        reqType, // requestType
                        reqDate, // requestDate
                        priority, // priority
                        reqDetail, // requestDetail
                        reqImage, // imageName
                        contactPerson, // requestedBy
                        phoneNumber, // contactPhone
                        email, // contactEmailId
                        resolution, // resolution
                        comments, // comments
                        repairCost, // repairCost
                        resImage, // docFileName
                        requestInfo.getAttribute1(), // attribute1
                        requestInfo.getIsActive(), // isActive
                        requestInfo.getCreatedBy(), // createdBy
                        requestInfo.getCreationDate(), // createdOn
                        loginId, // modifiedBy
                        currentDate, // modifiedOn
                        requestInfo.getGuid(), // guid
                        requestInfo.getSiteId(), // siteId
                        requestInfo.getSynchStatus(), // syncStatus
                        false // fetchFromChkLstTable
                );
            }

            // saving job to database.
            checkListDetailDataSource = new CheckListDetailDataSource(this);
            // Open only when not already open, for the same reason as the lookup source in
            // onCreate.
            if( !checkListDetailDataSource.isDatabaseOpen() )
            {
                checkListDetailDataSource.open();
            }

            // The result is checked below, and a false result is turned into an exception so it
            // reaches the failure alert.
            boolean result = checkListDetailDataSource.insertOrUpdateJob(raisedReq,"N");

            if( result != true )
            {
                // The message includes the job's checklist id and title, which identify the job
                // that failed to save.
                throw new Exception("Insert row failed for _id: "+raisedReq.getCheckListId()+" Title: "+raisedReq.getTaskName());
            }

            // The caption and message are chosen by mode, either raised or updated.
            TalreroAlertDialog reqRaisedSuccessAlert = new TalreroAlertDialog(this, isUpdateReq == false ? getResources().getString(R.string.raiseReqSuccessCaption) : getResources().getString(R.string.updateReqSuccessCaption), isUpdateReq == false ? getResources().getString(R.string.raiseReqSuccessMessage) : getResources().getString(R.string.updateReqSuccessMessage ));
            reqRaisedSuccessAlert.show();

            Button saveButton = (Button) findViewById(R.id.saveMaintenanceRequest);
            // Disabled after a successful save so the same form cannot be saved twice. It stays
            // disabled until the screen is loaded again.
            saveButton.setEnabled(false);

        }
        catch (Exception e)
        {

            // Validation messages and database failures both end up in this one alert.
            TalreroAlertDialog raiseReqFailedAlert = new TalreroAlertDialog(this, getResources().getString(R.string.raiseReqFailedCaption),""+e.getMessage());
            raiseReqFailedAlert.show();
        }
        finally
        {
            // Closed only when it was created, which is true only if every validation above
            // passed.
            if(checkListDetailDataSource != null)
            {
                checkListDetailDataSource.close();
            }
        }
    }


    /**
     * Inflates this screen's options menu into the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_maintenance_request, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action. Every other item falls through to the base
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a new instance of the screen chosen in onCreate from the caller extra. Nothing from
     * this form is passed to it.
     */
    public void handleCloseScreen(View currentView) 
    {
        Intent intent = new Intent(this, callerActivity );
        startActivity(intent);
    }

    /**
     * The base implementation is not called, so Back only shows this dialog and does not close the
     * screen by itself.
     */
    @Override
    public void onBackPressed()
    {
        TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this, getResources().getString(R.string.BackButtonCaption), getResources().getString(R.string.BackButtonMessage));
        backButtonDBox.show();
    }
}
