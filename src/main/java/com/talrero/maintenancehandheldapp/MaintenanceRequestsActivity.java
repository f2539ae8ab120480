/*
 * Shows the logged-in user's maintenance service requests in a grid whose title column stays fixed
 * while the other columns scroll, filtered by asset, status and extra filters. onCreate resolves
 * the user id and two lookup ids, fills the filter lists in loadScreenSpinners and clicks the
 * search button. handleMaintenanceRequestsSearch turns the selections into ids, fetches jobs and
 * hands them to createTableLayout, which attaches the grid once and refills it on every search.
 * The extra filters live in a dialog and travel as a SearchFilters object in the more-filters
 * button's tag. Inner scroll view subclasses keep header and row scrolling in step through view
 * tags.
 */
package com.talrero.maintenancehandheldapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.lookups.LookupValuesDTO;
import com.talrero.users.loadvalue.UserDataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MaintenanceRequestsActivity extends FoundationActivity {

    /**
     * Tags stored on the four grid scroll views so the shared onScrollChanged overrides in
     * CustomHorizontalScrollView and CustomVerticalScrollView can tell which view moved and which
     * partner to move. The horizontal pair uses 0 and 1 and the vertical pair uses 2 and 3. The
     * horizontal override tests only for 0 and treats any other tag as the rows view.
     */
    public static final int SCROLLABLE_HEADER_HORIZONTAL_SCROLL_TAG = 0;
    public static final int FIXED_TABLE_HORIZONTAL_SCROLL_TAG = 1;
    public static final int SCROLLABLE_TABLE_VERTICAL_SCROLL_TAG = 2;
    public static final int FIXED_TABLE_VERTICAL_SCROLL_TAG = 3;

    /**
     * The grid is built from four tables: a fixed header holding Title, a scrollable header, fixed
     * rows and scrollable rows. Row x of the fixed rows table and row x of the scrollable rows
     * table describe the same job, because initiateTableCreation adds one row to each per job. The
     * row height syncing relies on that pairing.
     */
    private TableLayout fixedColumnsHeaderTable;
    private TableLayout scrollableColumnsHeaderTable;
    private HorizontalScrollView hScrollView_scrollableColumnsHeaderTable;

    /**
     * The fixed rows scroll only vertically. The scrollable rows table sits in a horizontal scroll
     * view that is itself wrapped in a vertical one, so it can move both ways.
     */
    private ScrollView vScrollView_fixedColumnRowsTable;
    private TableLayout fixedColumnRowsTable;
    private TableLayout scrollableColumnRowsTable;
    private HorizontalScrollView hScrollView_scrollableColumnRowsTable;
    private ScrollView vScrollView_scrollableColumnRowsTable;
    /**
     * Holds the filters dialog last shown by handleShowMoreFilters so that its OK handler can
     * dismiss it once valid filters are stored.
     */
    AlertDialog searchFilterAlertObject;

    /**
     * Each data source is opened just before it is used and closed in a finally block.
     * lookUpDataSource is replaced inside loadScreenSpinners and is later reopened on demand
     * through isDatabaseOpen checks.
     */
    private UserDataSource userDataSource = null;
    private LookUpDataSource lookUpDataSource = null;
    private AssetDataSource assetDataSource = null;

    /**
     * A value of -1 means not resolved. onCreate stops the load and
     * handleMaintenanceRequestsSearch refuses to search while userId or serviceReqLookUpId is
     * still -1.
     */
    private int userId = -1, serviceReqLookUpId = -1, openLookUpValueId = -1;

    /**
     * dbDateFormat reads and writes the yyyy-MM-dd HH:mm:ss strings exchanged with the data
     * sources. screenDateFormat renders and parses dd-MMM-yyyy text on screen. Both are created in
     * onCreate, so any method that uses them depends on onCreate having run.
     */
    private SimpleDateFormat dbDateFormat = null, screenDateFormat = null;
    private PreferencesHandler preferencesHandler = null;
    /**
     * Becomes true once defineJobTableLayoutRules has attached the grid views. createTableLayout
     * checks it so the views are created and added only on the first search and just refilled on
     * later ones.
     */
    private boolean isTableFieldsAndRulesDefined = false;
    /**
     * Uses the same dd-MMM-yyyy pattern as screenDateFormat. It formats saved filter dates back
     * into the dialog fields and parses field text when a picker opens.
     */
    private SimpleDateFormat datePickerDateFormat = new SimpleDateFormat("dd-MMM-yyyy");


    /**
     * Both lists are loaded in loadScreenSpinners with a --Select-- entry at index 0.
     * handleShowMoreFilters builds its spinners from them, so opening the filters dialog depends
     * on loadScreenSpinners having succeeded.
     */
    private MaintenanceLookUpValueList reqTypeLUList, priorityValuesList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenancerequestsscreen);

        // Every step below throws with a localized prefix. The single catch at the end turns the
        // first failure into one screen-load alert and skips the remaining steps, including the
        // initial search.
        try {

            preferencesHandler = new PreferencesHandler(this);
            dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            screenDateFormat = new SimpleDateFormat("dd-MMM-yyyy");

            try {
                // The value at preference index 0 is used as the login id and mapped to a numeric
                // user id. A -1 result means the user is missing locally, and the load stops with
                // a sync message.
                String loginId = preferencesHandler.getSharedPreferenceValue(0);
                userDataSource = new UserDataSource(this);
                userDataSource.open();
                userId = userDataSource.getUserId(loginId);
            } catch (Exception ex) {
                // Appends the original exception text after the localized prefix so the alert
                // shows both.
                throw new Exception(getResources().getString(R.string.userIdFetchFailedMessage) + ex.getMessage());
            } finally {
                // Closed in finally so the user database is released whether or not the lookup
                // succeeded.
                userDataSource.close();
            }
            if (userId == -1) {
                throw new Exception(getResources().getString(R.string.userNotPresentPlzSync));
            }

            try {
                lookUpDataSource = new LookUpDataSource(this);
                lookUpDataSource.open();
                // Both ids are fetched in one open of the lookup source. serviceReqLookUpId later
                // narrows the job fetch, and openLookUpValueId is used to preselect the Open entry
                // in the status spinner.
                serviceReqLookUpId = lookUpDataSource.fetchLookUpId(LookUpDataSource.LOOKUP_VALUE_SERVICE_REQ);
                openLookUpValueId = lookUpDataSource.fetchLookUpId(LookUpDataSource.LOOKUP_VALUE_OPEN);
            } catch (Exception ex) {
                throw new Exception(getResources().getString(R.string.serviceReqLookupIDFetchFailedMess) + ex.getMessage());
            } finally {
                lookUpDataSource.close();
            }
            if (serviceReqLookUpId == -1) {
                throw new Exception(getResources().getString(R.string.serverReqLUIdNotPresentMessage));
            }
            if (openLookUpValueId == -1) {
                throw new Exception(getResources().getString(R.string.openStatusLUIdNotPresentMessage));
            }


            //Load screen spinners and filter look ups
            loadScreenSpinners();


            //Perform Search to load Requests in table
            Button searchButton = (Button) findViewById(R.id.searchInMRequests);
            // Clicks the search button programmatically for the first load. The defaults are asset
            // at the placeholder, status preset to Open when that value exists, and no extra
            // filters.
            searchButton.performClick();

            //hiding the soft keyboard
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        } catch (Exception ex) {
            // The empty-string prefix makes a null exception message show as the text null instead
            // of failing.
            TalreroAlertDialog screenLoadFailedAlert = new TalreroAlertDialog(MaintenanceRequestsActivity.this, getResources().getString(R.string.screenLoadFailedCaption), "" + ex.getMessage());
            screenLoadFailedAlert.show();
        }
    }

    /**
     * Fills the screen's asset and status spinners and loads the request type and priority lists
     * used by the filters dialog. Each list gets a --Select-- placeholder at index 0, which the
     * search treats as no filter by checking for position 0. Each spinner is paired with an
     * AutoCompleteTextView: choosing a suggestion selects the matching spinner entry, and a
     * spinner selection copies its text back into the field. Every failure is rethrown with a
     * section-specific prefix.
     */
    private void loadScreenSpinners() throws Exception {


        //Populate Assets spinner
        try {
            assetDataSource = new AssetDataSource(this);
            assetDataSource.open();
            final AssetsList dbAssets = assetDataSource.fetchAllAssets();
            // A null list means no assets are stored locally, so the screen cannot offer an asset
            // filter.
            if (dbAssets == null) {
                throw new Exception(getResources().getString(R.string.noAssetsPlzSyncMessage));
            }
            //Adding default row in the beginning of the assets list
            dbAssets.add(0, new GenericAssetDTO(-1, "--Select--", "", -1, -1, "", "", "", "", "", "", -1, 0, 0, 0, "N", "", "", "", -1, false, "", ""));

            final Spinner assetNameSpinner = findViewById(R.id.assetsSpinnerInMRequests);
            // The spinner adapter wraps the full list, including the placeholder. Spinner
            // positions therefore equal indexes in dbAssets.getList().
            ArrayAdapter<GenericAssetDTO> assetAdaptor = new ArrayAdapter<GenericAssetDTO>(this, android.R.layout.simple_spinner_item, dbAssets.getList());
            assetAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            assetNameSpinner.setAdapter(assetAdaptor);


            final AutoCompleteTextView assetEntryField = findViewById(R.id.assetEntryFieldInMRequests);
            // Suggestions start after one typed character, and the dropdown is as wide as the
            // display.
            assetEntryField.setThreshold(1);
            assetEntryField.setDropDownWidth(this.getResources().getDisplayMetrics().widthPixels);
            // subList(1, size) is a view of the same list without the placeholder, so --Select--
            // is never suggested. With only the placeholder present, the suggestion list is empty.
            assetEntryField.setAdapter(new ArrayAdapter<GenericAssetDTO>(this, android.R.layout.simple_spinner_item, dbAssets.getList().subList(1, dbAssets.getList().size())));
            assetEntryField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    // Position i refers to the filtered suggestions, not the full list. The same
                    // object is looked up in the full list to get its spinner index. For example,
                    // the second stored asset sits at index 2 after the placeholder, so the
                    // spinner moves to position 2.
                    GenericAssetDTO selectedItem = (GenericAssetDTO) parent.getItemAtPosition(i);
                    int index = dbAssets.getList().indexOf(selectedItem);
                    assetNameSpinner.setSelection(index);
                }
            });
            assetEntryField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch-down resets both the spinner and the field, so each search text
                    // starts fresh. Returning false lets the field still take focus and handle the
                    // touch as usual.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        assetNameSpinner.setSelection(0);
                        assetEntryField.setText("");
                    }
                    return false;
                }
            });
            assetNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                    // Mirrors the spinner choice into the field. dismissDropDown closes any
                    // suggestion list that the text change may open.
                    GenericAssetDTO selectedItem = (GenericAssetDTO) parent.getItemAtPosition(i);
                    assetEntryField.setText(selectedItem.getAssetName());
                    assetEntryField.dismissDropDown();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception ex) {
            // Prefixes the failure so the alert shows that the asset section broke.
            throw new Exception(getResources().getString(R.string.assetSpinnerPopulateFailedMessage) + ex.getMessage());
        } finally {
            assetDataSource.close();
        }


        //Looks up spinner - status
        try {
            // The same lookup object was closed at the end of onCreate's lookup step, so it is
            // reopened here only when needed.
            if (!lookUpDataSource.isDatabaseOpen()) {
                lookUpDataSource.open();
            }
            final MaintenanceLookUpValueList statusLookUpsList = lookUpDataSource.fetchLookUp(LookUpDataSource.LOOKUP_STATUS);
            if (statusLookUpsList == null) {
                throw new Exception(LookUpDataSource.LOOKUP_STATUS + getResources().getString(R.string.lookUpNotPresentPlzSyncMessage));
            }
            //Adding default row in the beginning of the status look up list
            statusLookUpsList.add(0, new LookupValuesDTO(-1, -1, "", "--Select--", "", false));

            final Spinner statusSpinner = findViewById(R.id.statusSpinnerInMRequests);
            ArrayAdapter<LookupValuesDTO> statusAdaptor = new ArrayAdapter<LookupValuesDTO>(this, android.R.layout.simple_spinner_item, statusLookUpsList.getList());
            statusAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            statusSpinner.setAdapter(statusAdaptor);


            final AutoCompleteTextView statusEntryField = findViewById(R.id.statusEntryFieldInMRequests);
            statusEntryField.setThreshold(1);
            statusEntryField.setDropDownWidth(this.getResources().getDisplayMetrics().widthPixels);
            // As with assets, the suggestions exclude the placeholder through a subList view of
            // the spinner's list.
            statusEntryField.setAdapter(new ArrayAdapter<LookupValuesDTO>(this, android.R.layout.simple_spinner_item, statusLookUpsList.getList().subList(1, statusLookUpsList.getList().size())));
            statusEntryField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                    LookupValuesDTO selectedItem = (LookupValuesDTO) parent.getItemAtPosition(i);
                    // The full list's index of the chosen status is its spinner position because
                    // the spinner adapter wraps that same list.
                    int index = statusLookUpsList.getList().indexOf(selectedItem);
                    statusSpinner.setSelection(index);
                }
            });
            statusEntryField.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        statusSpinner.setSelection(0);
                        statusEntryField.setText("");
                    }
                    return false;
                }
            });
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                    LookupValuesDTO selectedItem = (LookupValuesDTO) parent.getItemAtPosition(i);
                    statusEntryField.setText(selectedItem.getLookupValue());
                    statusEntryField.dismissDropDown();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });


            // Preselects Open. The scan starts at 1 to skip the placeholder and stops at the first
            // match, because the loop condition needs statusIndex to still be -1. For example,
            // with items at 1 and 2 and Open's id at 2, statusIndex becomes 2. With no match, the
            // spinner stays on the placeholder and the first search is not filtered by status.
            int statusIndex = -1;
            for (int sIterator = 1; statusIndex == -1 && sIterator < statusAdaptor.getCount(); sIterator++) {
                if (statusAdaptor.getItem(sIterator).getLookupValueId() == openLookUpValueId) {
                    statusIndex = sIterator;
                }
            }
            if (statusIndex != -1) {
                statusSpinner.setSelection(statusIndex);
            }


        } catch (Exception ex) {
            // The status section has no finally block of its own. The filter section below creates
            // a new lookup source and closes that one.
            throw new Exception(getResources().getString(R.string.statusSpinnerPopulationFailedMessage) + ex.getMessage());
        }

        //Populate LookUp Values for more filter options
        try {
            // The outer finally closes the lookup source whether either inner block succeeds or
            // throws. Each inner catch adds its own prefix so the alert names the list that
            // failed.
            try {

                lookUpDataSource = new LookUpDataSource(this);
                lookUpDataSource.open();

                //Request Type
                reqTypeLUList = lookUpDataSource.fetchLookUp(LookUpDataSource.LOOKUP_REQUEST_TYPE);
                if (reqTypeLUList == null) {
                    throw new Exception(LookUpDataSource.LOOKUP_REQUEST_TYPE + getResources().getString(R.string.lookUpNotPresentPlzSyncMessage));
                }
                //Adding default row in the beginning of the request type look up list
                reqTypeLUList.add(0, new LookupValuesDTO(-1, -1, "", "--Select--", "", false));

            } catch (Exception ex) {
                throw new Exception(getResources().getString(R.string.reqTypeSpinnerPopulationFailedMessage) + ex.getMessage());
            }

            try {

                // Reopens only if the request type step left the source closed, so both lists come
                // from one open session where possible.
                if (!lookUpDataSource.isDatabaseOpen()) {
                    lookUpDataSource.open();
                }
                //Request Priority
                priorityValuesList = lookUpDataSource.fetchLookUp(LookUpDataSource.LOOKUP_PRIORITY);
                if (priorityValuesList == null) {
                    throw new Exception(LookUpDataSource.LOOKUP_PRIORITY + getResources().getString(R.string.lookUpNotPresentPlzSyncMessage));
                }
                //Adding default row in the beginning of the priority list
                priorityValuesList.add(0, new LookupValuesDTO(-1, -1, "", "--Select--", "", false));
            } catch (Exception ex) {
                throw new Exception(getResources().getString(R.string.prioritySpinnerPopulationFailedMessage) + ex.getMessage());
            }
        } finally {
            if (lookUpDataSource != null) {
                lookUpDataSource.close();
            }
        }

    }


    /**
     * Builds the extra filters dialog in code on every call. It holds two rows that pair a hidden
     * spinner, an auto-complete field and a dropdown button (request type, priority) and two
     * read-only date rows with picker buttons. The view passed in must be a Button. Its tag holds
     * the last applied SearchFilters, which prefill the controls, and OK replaces the tag only
     * when the date range is valid. Cancel leaves the tag unchanged.
     */
    public void handleShowMoreFilters(View view) {

        LinearLayout filtersMainLayout = new LinearLayout(this);
        filtersMainLayout.setOrientation(LinearLayout.VERTICAL);

        //PART 1 - Request Type
        RelativeLayout.LayoutParams searchFilterRowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout searchFilterRows = new RelativeLayout(this);
        searchFilterRows.setLayoutParams(searchFilterRowParams);

        final Button requestTypeLabel = new Button(this);
        requestTypeLabel.setId(R.id.labelReqTypeInMRequests);
        requestTypeLabel.setGravity(Gravity.LEFT);
        // The label is a non-clickable Button whose id anchors the RIGHT_OF and alignment rules of
        // the other views in its row.
        requestTypeLabel.setClickable(false);
        requestTypeLabel.setText("Request Type:");
        requestTypeLabel.setWidth(getResources().getDimensionPixelSize(R.dimen.MaintenanceRequestScreen_SearchFilter_Label_Width));


        final Spinner requestTypeSpinner = new Spinner(this);
        requestTypeSpinner.setId(R.id.labelReqTypeSpinnerInMRequests);
        // The spinner gets a size of 0 by 0, so it takes no visible space. It supplies the
        // selection state and the dropdown that the button on the right opens.
        RelativeLayout.LayoutParams requestTypeSpinnerParams = new RelativeLayout.LayoutParams(0, 0);
        requestTypeSpinnerParams.addRule(RelativeLayout.RIGHT_OF, R.id.labelReqTypeInMRequests);
        requestTypeSpinner.setLayoutParams(requestTypeSpinnerParams);
        ArrayAdapter<LookupValuesDTO> reqTypeAdaptor = new ArrayAdapter<LookupValuesDTO>(this, android.R.layout.simple_spinner_item, reqTypeLUList.getList());
        reqTypeAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        requestTypeSpinner.setAdapter(reqTypeAdaptor);

        final AutoCompleteTextView requestTypeEntryField = new AutoCompleteTextView(this);
        requestTypeEntryField.setId(R.id.labelReqTypeEntryFieldInMRequests);
        RelativeLayout.LayoutParams requestTypeEntryFieldParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        requestTypeEntryFieldParams.addRule(RelativeLayout.RIGHT_OF, R.id.labelReqTypeSpinnerInMRequests);
        // Because the spinner has zero width, the field effectively starts right after the label
        // and stretches up to the dropdown button.
        requestTypeEntryFieldParams.addRule(RelativeLayout.LEFT_OF, R.id.labelReqTypeSpinnerButtonInMRequests);
        requestTypeEntryField.setLayoutParams(requestTypeEntryFieldParams);
        requestTypeEntryField.setThreshold(1);
        requestTypeEntryField.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        // Suggestions skip the placeholder through subList. A chosen suggestion is mapped back to
        // its spinner index by indexOf on the full list.
        requestTypeEntryField.setAdapter(new ArrayAdapter<LookupValuesDTO>(this, android.R.layout.simple_spinner_dropdown_item, reqTypeLUList.getList().subList(1, reqTypeLUList.getList().size())));
        requestTypeEntryField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                LookupValuesDTO selectedItem = (LookupValuesDTO) parent.getItemAtPosition(i);
                int index = reqTypeLUList.getList().indexOf(selectedItem);
                requestTypeSpinner.setSelection(index);
            }
        });
        requestTypeEntryField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field resets the request type to the placeholder and clears the
                // text, as on the main screen. Returning false keeps normal touch handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    requestTypeSpinner.setSelection(0);
                    requestTypeEntryField.setText("");
                }
                return false;
            }
        });
        requestTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                LookupValuesDTO selectedItem = (LookupValuesDTO) parent.getItemAtPosition(i);
                // Keeps the visible field in step with the hidden spinner, which holds the value
                // OK reads.
                requestTypeEntryField.setText(selectedItem.getLookupValue());
                requestTypeEntryField.dismissDropDown();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        final Button openReqTypeSpinnerButton = new Button(this);
        openReqTypeSpinnerButton.setBackgroundResource(android.R.drawable.btn_dropdown);
        openReqTypeSpinnerButton.setId(R.id.labelReqTypeSpinnerButtonInMRequests);
        openReqTypeSpinnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the hidden spinner's selection list, since the spinner itself has no
                // visible area to tap.
                requestTypeSpinner.performClick();
            }
        });
        // Sized from dimension resources, stretched to the label's top and bottom, and pinned to
        // the right edge so the entry field can anchor LEFT_OF it.
        RelativeLayout.LayoutParams openReqTypeSpinnerButtonParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestScreen_SearchFilter_SpinnerBtn_Width), getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestScreen_SearchFilter_SpinnerBtn_height));
        openReqTypeSpinnerButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.labelReqTypeInMRequests);
        openReqTypeSpinnerButtonParams.addRule(RelativeLayout.ALIGN_TOP, R.id.labelReqTypeInMRequests);
        openReqTypeSpinnerButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        openReqTypeSpinnerButton.setLayoutParams(openReqTypeSpinnerButtonParams);


        searchFilterRows.addView(requestTypeLabel);
        searchFilterRows.addView(requestTypeSpinner);
        searchFilterRows.addView(requestTypeEntryField);
        searchFilterRows.addView(openReqTypeSpinnerButton);
        //Add this horizontal layout element to the main layout
        filtersMainLayout.addView(searchFilterRows);


        //PART 2 - Priority
        RelativeLayout searchFilterRows1 = new RelativeLayout(this);
        searchFilterRows1.setLayoutParams(searchFilterRowParams);

        final Button priorityLabel = new Button(this);
        priorityLabel.setId(R.id.labelPriorityInMRequests);
        priorityLabel.setGravity(Gravity.LEFT);
        priorityLabel.setClickable(false);
        priorityLabel.setText("Priority:");
        priorityLabel.setWidth(getResources().getDimensionPixelSize(R.dimen.MaintenanceRequestScreen_SearchFilter_Label_Width));


        final Spinner prioritySpinner = new Spinner(this);
        prioritySpinner.setId(R.id.labelPrioritySpinnerInMRequests);
        RelativeLayout.LayoutParams priorityLabelSpinnerParams = new RelativeLayout.LayoutParams(0, 0);
        priorityLabelSpinnerParams.addRule(RelativeLayout.RIGHT_OF, R.id.labelPriorityInMRequests);
        prioritySpinner.setLayoutParams(priorityLabelSpinnerParams);
        // Built from priorityValuesList with the placeholder at 0, so a saved position of 0 means
        // no priority filter.
        ArrayAdapter<LookupValuesDTO> priorityAdaptor = new ArrayAdapter<LookupValuesDTO>(this, android.R.layout.simple_spinner_item, priorityValuesList.getList());
        priorityAdaptor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prioritySpinner.setAdapter(priorityAdaptor);

        final AutoCompleteTextView priorityEntryField = new AutoCompleteTextView(this);
        priorityEntryField.setId(R.id.labelReqTypeEntryFieldInMRequests);
        RelativeLayout.LayoutParams priorityEntryFieldParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        priorityEntryFieldParams.addRule(RelativeLayout.RIGHT_OF, R.id.labelPrioritySpinnerInMRequests);
        priorityEntryFieldParams.addRule(RelativeLayout.LEFT_OF, R.id.labelPrioritySpinnerButtonInMRequests);
        priorityEntryField.setLayoutParams(priorityEntryFieldParams);
        priorityEntryField.setThreshold(1);
        priorityEntryField.setDropDownWidth(getResources().getDisplayMetrics().widthPixels);
        // Suggestions exclude the placeholder. The click handler below maps a suggestion back to
        // its spinner position.
        priorityEntryField.setAdapter(new ArrayAdapter<LookupValuesDTO>(this, android.R.layout.simple_spinner_dropdown_item, priorityValuesList.getList().subList(1, priorityValuesList.getList().size())));
        priorityEntryField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                LookupValuesDTO selectedItem = (LookupValuesDTO) parent.getItemAtPosition(i);
                int index = priorityValuesList.getList().indexOf(selectedItem);
                prioritySpinner.setSelection(index);
            }
        });
        priorityEntryField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touching the field resets the priority to the placeholder and clears its
                    // text.
                    prioritySpinner.setSelection(0);
                    priorityEntryField.setText("");
                }
                return false;
            }
        });
        prioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                LookupValuesDTO selectedItem = (LookupValuesDTO) parent.getItemAtPosition(i);
                priorityEntryField.setText(selectedItem.getLookupValue());
                priorityEntryField.dismissDropDown();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        final Button openPrioritySpinnerButton = new Button(this);
        openPrioritySpinnerButton.setBackgroundResource(android.R.drawable.btn_dropdown);
        openPrioritySpinnerButton.setId(R.id.labelPrioritySpinnerButtonInMRequests);
        openPrioritySpinnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the hidden priority spinner.
                prioritySpinner.performClick();
            }
        });
        RelativeLayout.LayoutParams openPrioritySpinnerButtonParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestScreen_SearchFilter_SpinnerBtn_Width), getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestScreen_SearchFilter_SpinnerBtn_height));
        openPrioritySpinnerButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.labelPriorityInMRequests);
        openPrioritySpinnerButtonParams.addRule(RelativeLayout.ALIGN_TOP, R.id.labelPriorityInMRequests);
        openPrioritySpinnerButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        openPrioritySpinnerButton.setLayoutParams(openPrioritySpinnerButtonParams);

        searchFilterRows1.addView(priorityLabel);
        searchFilterRows1.addView(prioritySpinner);
        searchFilterRows1.addView(priorityEntryField);
        searchFilterRows1.addView(openPrioritySpinnerButton);
        //Add this horizontal layout element to the main layout
        filtersMainLayout.addView(searchFilterRows1);


        //PART 3 - Scheduled From Date
        RelativeLayout searchFilterRows2 = new RelativeLayout(this);
        searchFilterRows2.setLayoutParams(searchFilterRowParams);

        final Button scheduledDateLabel = new Button(this);
        scheduledDateLabel.setGravity(Gravity.LEFT);
        scheduledDateLabel.setClickable(false);
        scheduledDateLabel.setText(getResources().getString(R.string.scheduledDateFrom));
        scheduledDateLabel.setId(R.id.labelScheduledDateFromInMRequests);
        scheduledDateLabel.setWidth(getResources().getDimensionPixelSize(R.dimen.MaintenanceRequestScreen_SearchFilter_Label_Width));


        final EditText scheduledDateLabelValue = new EditText(this);
        scheduledDateLabelValue.setSingleLine();
        // The date field is not focusable and uses TYPE_NULL, so no keyboard appears and its text
        // comes only from the date picker. A click clears it, which is how a date bound is
        // removed.
        scheduledDateLabelValue.setFocusable(false);
        scheduledDateLabelValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduledDateLabelValue.setText("");
            }
        });
        scheduledDateLabelValue.setInputType(InputType.TYPE_NULL);
        scheduledDateLabelValue.setGravity(Gravity.LEFT);
        scheduledDateLabelValue.setId(R.id.labelScheduledDateFromEntryFieldInMRequests);
        RelativeLayout.LayoutParams scheduledDateLabelValueParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scheduledDateLabelValueParams.addRule(RelativeLayout.RIGHT_OF, R.id.labelScheduledDateFromInMRequests);
        scheduledDateLabelValueParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.labelScheduledDateFromInMRequests);
        // The field spans from the label to the picker button and shares the label's bottom edge.
        scheduledDateLabelValueParams.addRule(RelativeLayout.LEFT_OF, R.id.openScheduledDateFromPickerMRequests);
        scheduledDateLabelValue.setLayoutParams(scheduledDateLabelValueParams);

        final Button scheduledDatePicker = new Button(this);
        scheduledDatePicker.setBackgroundResource(R.drawable.datepickericon);
        scheduledDatePicker.setId(R.id.openScheduledDateFromPickerMRequests);
        // Picker button sized from dimension resources, aligned to the label's top and bottom, and
        // pinned right.
        RelativeLayout.LayoutParams scheduledDatePickerParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestScreen_SearchFilter_DatePicker_Width), getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestScreen_SearchFilter_DatePicker_height));
        scheduledDatePickerParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.labelScheduledDateFromInMRequests);
        scheduledDatePickerParams.addRule(RelativeLayout.ALIGN_TOP, R.id.labelScheduledDateFromInMRequests);
        scheduledDatePickerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scheduledDatePicker.setLayoutParams(scheduledDatePickerParams);

        searchFilterRows2.addView(scheduledDateLabel);
        searchFilterRows2.addView(scheduledDateLabelValue);
        searchFilterRows2.addView(scheduledDatePicker);
        //Add this horizontal layout element to the main layout
        filtersMainLayout.addView(searchFilterRows2);


        //PART 4 - Scheduled To Date
        RelativeLayout searchFilterRows3 = new RelativeLayout(this);
        searchFilterRows3.setLayoutParams(searchFilterRowParams);

        final Button scheduledDateToLabel = new Button(this);
        scheduledDateToLabel.setGravity(Gravity.LEFT);
        scheduledDateToLabel.setClickable(false);
        scheduledDateToLabel.setText(getResources().getString(R.string.scheduledDateTo));
        scheduledDateToLabel.setId(R.id.labelScheduledDateToInMRequests);
        scheduledDateToLabel.setWidth(getResources().getDimensionPixelSize(R.dimen.MaintenanceRequestScreen_SearchFilter_Label_Width));

        final EditText scheduledDateToLabelValue = new EditText(this);
        scheduledDateToLabelValue.setSingleLine();
        scheduledDateToLabelValue.setFocusable(false);
        // Clearing the To field on click removes the upper bound, in the same way as the From
        // field.
        scheduledDateToLabelValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduledDateToLabelValue.setText("");
            }
        });
        scheduledDateToLabelValue.setInputType(InputType.TYPE_NULL);
        scheduledDateToLabelValue.setGravity(Gravity.LEFT);
        scheduledDateToLabelValue.setId(R.id.labelScheduledDateToEntryFieldInMRequests);
        RelativeLayout.LayoutParams scheduledDateToLabelValueParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scheduledDateToLabelValueParams.addRule(RelativeLayout.RIGHT_OF, R.id.labelScheduledDateToInMRequests);
        scheduledDateToLabelValueParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.labelScheduledDateToInMRequests);
        scheduledDateToLabelValueParams.addRule(RelativeLayout.LEFT_OF, R.id.openScheduledDateToPickerMRequests);
        scheduledDateToLabelValue.setLayoutParams(scheduledDateToLabelValueParams);

        final Button scheduledDateToPicker = new Button(this);
        scheduledDateToPicker.setBackgroundResource(R.drawable.datepickericon);
        scheduledDateToPicker.setId(R.id.openScheduledDateToPickerMRequests);
        RelativeLayout.LayoutParams scheduledDateToPickerParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestScreen_SearchFilter_DatePicker_Width), getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestScreen_SearchFilter_DatePicker_height));
        scheduledDateToPickerParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.labelScheduledDateToInMRequests);
        scheduledDateToPickerParams.addRule(RelativeLayout.ALIGN_TOP, R.id.labelScheduledDateToInMRequests);
        scheduledDateToPickerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scheduledDateToPicker.setLayoutParams(scheduledDateToPickerParams);

        searchFilterRows3.addView(scheduledDateToLabel);
        searchFilterRows3.addView(scheduledDateToLabelValue);
        searchFilterRows3.addView(scheduledDateToPicker);
        //Add this horizontal layout element to the main layout
        filtersMainLayout.addView(searchFilterRows3);


        //Applying Date Picker events to open date fields
        View.OnClickListener datePickerListener = new View.OnClickListener() {
            @Override
            public void onClick(View currentView) {
                handleOpenDatePicker(currentView, scheduledDateLabelValue, scheduledDateToLabelValue);
            }
        };
        scheduledDatePicker.setOnClickListener(datePickerListener);
        scheduledDateToPicker.setOnClickListener(datePickerListener);


        //Fetch already selected filters and populate them.
        final SearchFilters prevSetFilters = (SearchFilters) ((Button) view).getTag();
        if (prevSetFilters != null) {
            requestTypeSpinner.setSelection(prevSetFilters.getSelectedRequestTypeIndex());
            prioritySpinner.setSelection(prevSetFilters.getSelectedPriorityIndex());
            scheduledDateLabelValue.setText(prevSetFilters.getScheduledFromDate() == null ? "" : datePickerDateFormat.format(prevSetFilters.getScheduledFromDate()));
            scheduledDateToLabelValue.setText(prevSetFilters.getScheduledToDate() == null ? "" : datePickerDateFormat.format(prevSetFilters.getScheduledToDate()));
        }


        //PART 5 - Alert Dialog display the filter options
        TalreroAlertDialog searchFiltersAlert = new TalreroAlertDialog(this, "Search Filters", "");
        searchFiltersAlert.setView(filtersMainLayout);
        // OK gets a null listener here, and its real handler is attached after show(). getButton
        // returns the button only once the dialog is shown. A listener attached directly to the
        // button does not dismiss the dialog by itself, so an invalid range keeps the dialog open.
        searchFiltersAlert.setPositiveButton("OK", null);
        searchFiltersAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // create() returns the AlertDialog kept in searchFilterAlertObject, which the OK handler
        // dismisses.
        searchFilterAlertObject = searchFiltersAlert.create();
        searchFilterAlertObject.show();


        Button b = searchFilterAlertObject.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Date scheduledFromDate = null, scheduledToDate = null;
                    // Empty text means no bound. Non-empty text was written by the picker in
                    // dd-MMM-yyyy, which matches screenDateFormat's pattern.
                    if (scheduledDateLabelValue.getText().toString().compareTo("") != 0) {
                        scheduledFromDate = screenDateFormat.parse(scheduledDateLabelValue.getText().toString());
                    }
                    if (scheduledDateToLabelValue.getText().toString().compareTo("") != 0) {
                        scheduledToDate = screenDateFormat.parse(scheduledDateToLabelValue.getText().toString());
                    }

                    // after() is strict, so equal From and To dates are accepted. A From day later
                    // than the To day shows the range message and leaves the dialog open with no
                    // filters saved.
                    if (scheduledFromDate != null && scheduledToDate != null && scheduledFromDate.after(scheduledToDate)) {
                        TalreroAlertDialog invalidDate = new TalreroAlertDialog(MaintenanceRequestsActivity.this, getResources().getString(R.string.invalidDateCaption), getResources().getString(R.string.scheduledDateRangeInvalidMessage));
                        invalidDate.show();
                    } else {

                        // Both the position and the lookup id are kept. The position restores the
                        // spinner next time and tells the search whether the placeholder is
                        // chosen; the id is the value searched for. With the placeholder chosen,
                        // position 0 goes with id -1.
                        int priorityIndex = prioritySpinner.getSelectedItemPosition(), priorityId = ((LookupValuesDTO) prioritySpinner.getSelectedItem()).getLookupValueId();
                        int requestTypeIndex = requestTypeSpinner.getSelectedItemPosition(), reqTypeId = ((LookupValuesDTO) requestTypeSpinner.getSelectedItem()).getLookupValueId();
                        Date sFromDate = scheduledFromDate == null ? null : scheduledFromDate, sToDate = scheduledToDate == null ? null : scheduledToDate;
                        SearchFilters searchFilters = new SearchFilters(requestTypeIndex, reqTypeId, priorityIndex, priorityId, sFromDate, sToDate);

                        ((Button) view).setTag(searchFilters);
                        searchFilterAlertObject.dismiss();

                    }
                } catch (Exception ex) {
                    // Mostly reached when a date field's text cannot be parsed. The dialog stays
                    // open after the alert.
                    TalreroAlertDialog searchFilterFailedAlert = new TalreroAlertDialog(MaintenanceRequestsActivity.this, "Apply Search Filters - Failed", "Exception: " + ex.getMessage());
                    searchFilterFailedAlert.show();
                }
            }
        });


    }


    /**
     * Opens the screen's asset spinner list from its companion button.
     */
    public void handleOpenAssetSpinner(View view) {
        //Open the assets selection spinner
        Spinner assetsSpinner = findViewById(R.id.assetsSpinnerInMRequests);
        assetsSpinner.performClick();
    }


    /**
     * Opens the screen's status spinner list from its companion button.
     */
    public void handleOpenStatusSpinner(View view) {
        //Open the status selection spinner
        Spinner statusSpinner = findViewById(R.id.statusSpinnerInMRequests);
        statusSpinner.performClick();
    }


    /**
     * Toggles the filter strip. When it is hidden it is shown again, the toggle reads - and the
     * table area takes the normal height dimension. Otherwise the strip is hidden, the toggle
     * reads + and the table takes the full-screen height. The view passed in must be a TextView,
     * such as a Button. The height is written into the table area's existing LayoutParams object.
     */
    public void minimizeOrMaximizeSearchFilters(View view) {
        HorizontalScrollView maintenanceRequestsScreenFilters = (HorizontalScrollView) findViewById(R.id.maintenanceRequestsScreenFiltersSView);
        RelativeLayout mRequestsTableRelLyt = (RelativeLayout) findViewById(R.id.mRequestsTableRelLyt);
        ViewGroup.LayoutParams mRequestsTableVScrollParams = mRequestsTableRelLyt.getLayoutParams();

        if (maintenanceRequestsScreenFilters.getVisibility() == HorizontalScrollView.GONE) {
            maintenanceRequestsScreenFilters.setVisibility(HorizontalScrollView.VISIBLE);
            ((TextView) view).setText("-");
            mRequestsTableVScrollParams.height = getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_height);

        } else {
            maintenanceRequestsScreenFilters.setVisibility(HorizontalScrollView.GONE);
            ((TextView) view).setText("+");
            mRequestsTableVScrollParams.height = getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_fullScreen_height);
        }
    }


    /**
     * Shows one search result. It creates and attaches the grid on first use, refills it with the
     * jobs, then moves focus to the status entry field. A build failure is shown in its own alert
     * here rather than passed up to the search handler.
     */
    public void createTableLayout(JobsList jobsRaisedList) {
        try {


            if (!isTableFieldsAndRulesDefined) {
                initialiseTableFields();
            }

            initiateTableCreation(jobsRaisedList);


            AutoCompleteTextView autoCompleteTextView = findViewById(R.id.statusEntryFieldInMRequests);
            autoCompleteTextView.requestFocus();

        } catch (Exception ex) {
            TalreroAlertDialog reqGridConstructFailed = new TalreroAlertDialog(MaintenanceRequestsActivity.this, getResources().getString(R.string.reqGridConstructionFailedCaption), "Exception: " + ex.getMessage());
            reqGridConstructFailed.show();
        }

    }

    /**
     * Creates the four tables and four scroll views, nests each table in its scroll view, tags the
     * scroll views for the sync overrides and assigns ids. The ids must be set before
     * defineJobTableLayoutRules, because its RIGHT_OF and BELOW rules read them through getId.
     */
    private void initialiseTableFields() {
        //Fixed Columns Header Table
        fixedColumnsHeaderTable = new TableLayout(this);
        //Scrollable Columns Header Table
        scrollableColumnsHeaderTable = new TableLayout(this);
        //Fixed Columns Table
        fixedColumnRowsTable = new TableLayout(this);
        //Scrollable Columns Table
        scrollableColumnRowsTable = new TableLayout(this);

        //Creating the Scrollable Columns View with Horizontal Scroll
        hScrollView_scrollableColumnsHeaderTable = new CustomHorizontalScrollView(this);

        //Creating the Scrollable Columns & Rows View with Horizontal Scroll
        hScrollView_scrollableColumnRowsTable = new CustomHorizontalScrollView(this);
        //Creating the Fixed Columns Rows View with Vertical Scroll
        vScrollView_fixedColumnRowsTable = new CustomVerticalScrollView(this);
        //Creating the Scrollable Columns Rows View with Vertical Scroll
        vScrollView_scrollableColumnRowsTable = new CustomVerticalScrollView(this);


        //Setting the Horizontal Scroll tag of Scrollable Columns Header & Row respectively
        hScrollView_scrollableColumnsHeaderTable.setTag(SCROLLABLE_HEADER_HORIZONTAL_SCROLL_TAG);
        // The rows' horizontal scroll view carries tag 1. CustomHorizontalScrollView checks only
        // for tag 0, so any other tag counts as the rows view.
        hScrollView_scrollableColumnRowsTable.setTag(FIXED_TABLE_HORIZONTAL_SCROLL_TAG);

        //Setting the Vertical Scroll tag of Fixed Columns and Scrollable Columns Row respectively
        vScrollView_fixedColumnRowsTable.setTag(FIXED_TABLE_VERTICAL_SCROLL_TAG);
        vScrollView_scrollableColumnRowsTable.setTag(SCROLLABLE_TABLE_VERTICAL_SCROLL_TAG);


        //Placing the tables inside their scroll views
        hScrollView_scrollableColumnsHeaderTable.addView(scrollableColumnsHeaderTable);
        // Each table goes into its own scroll view. The scrollable rows get the horizontal view
        // first, which then goes inside the vertical one.
        vScrollView_fixedColumnRowsTable.addView(fixedColumnRowsTable);
        hScrollView_scrollableColumnRowsTable.addView(scrollableColumnRowsTable);
        // The outer vertical view is what the layout positions and what the vertical sync scrolls.
        vScrollView_scrollableColumnRowsTable.addView(hScrollView_scrollableColumnRowsTable);


        //Scroll syncing between the views is handled in CustomHorizontalScrollView & CustomVerticalScrollView


        //Setting ids of all the Table elements
        fixedColumnsHeaderTable.setId(R.id.id_tableA_columnHeader);
        // These ids are what the relative layout rules in defineJobTableLayoutRules refer to.
        hScrollView_scrollableColumnsHeaderTable.setId(R.id.id_hScrollView_tableB);
        vScrollView_fixedColumnRowsTable.setId(R.id.id_vScrollView_tableC);
        hScrollView_scrollableColumnRowsTable.setId(R.id.id_hScrollView_tableD);
        vScrollView_scrollableColumnRowsTable.setId(R.id.id_vScrollView_TableD);

        //Defining alignment Rules for all table elements and adding them to the layout
        defineJobTableLayoutRules();
    }


    /**
     * Places the grid in the screen's table area. The fixed header sits at the top left and the
     * scrollable header to its right. The fixed rows go below the fixed header, and the scrollable
     * rows go right of the fixed rows and below the scrollable header. It must run only once per
     * activity: the views keep their parent, and adding a view that already has a parent throws,
     * which is why the flag below is set.
     */
    private void defineJobTableLayoutRules() {
        //params to set the layout of  Scrollable Columns Header which adjacent to Fixed Columns Header
        //params to set the layout of  Fixed Columns Rows which is below Fixed Columns Header
        //params to set the layout of  Scrollable Columns Rows which is below Scrollable Columns Header
        RelativeLayout.LayoutParams HScroll_Header_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        HScroll_Header_params.addRule(RelativeLayout.RIGHT_OF, fixedColumnsHeaderTable.getId());

        RelativeLayout.LayoutParams fixed_column_VView_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fixed_column_VView_Params.addRule(RelativeLayout.BELOW, fixedColumnsHeaderTable.getId());

        RelativeLayout.LayoutParams scrollable_columns_VnH_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollable_columns_VnH_Params.addRule(RelativeLayout.RIGHT_OF, vScrollView_fixedColumnRowsTable.getId());
        scrollable_columns_VnH_Params.addRule(RelativeLayout.BELOW, hScrollView_scrollableColumnsHeaderTable.getId());


        RelativeLayout tableWrapper_area = (RelativeLayout) findViewById(R.id.mRequestsTableRelLyt);

        // The fixed header is added without explicit params, so it takes the container's default
        // position at the top left.
        tableWrapper_area.addView(fixedColumnsHeaderTable);
        tableWrapper_area.addView(hScrollView_scrollableColumnsHeaderTable, HScroll_Header_params);
        tableWrapper_area.addView(vScrollView_fixedColumnRowsTable, fixed_column_VView_Params);
        tableWrapper_area.addView(vScrollView_scrollableColumnRowsTable, scrollable_columns_VnH_Params);

        // Set last, so a failure while adding the views leaves the flag false.
        isTableFieldsAndRulesDefined = true;
    }


    //Syncing the header height
    void resizeHeaderHeight() {
        TableRow productNameHeaderTableRow = (TableRow) fixedColumnsHeaderTable.getChildAt(0);
        TableRow productInfoTableRow = (TableRow) scrollableColumnsHeaderTable.getChildAt(0);

        int rowAHeight = viewHeight(productNameHeaderTableRow);
        int rowBHeight = viewHeight(productInfoTableRow);

        TableRow tableRow = rowAHeight < rowBHeight ? productNameHeaderTableRow : productInfoTableRow;
        int finalHeight = rowAHeight > rowBHeight ? rowAHeight : rowBHeight;

        matchRowHeight(tableRow, finalHeight);
    }

    //Syncing the rows height in Scrollable Columns and Fixed Columns
    void resizeTableRowHeight() {
        int tableC_ChildCount = fixedColumnRowsTable.getChildCount();

        //Iterate over the Table Rows in TableC and align the Row Height
        for (int x = 0; x < tableC_ChildCount; x++) {
            TableRow productNameHeaderTableRow = (TableRow) fixedColumnRowsTable.getChildAt(x);
            TableRow productInfoTableRow = (TableRow) scrollableColumnRowsTable.getChildAt(x);

            int rowAHeight = viewHeight(productNameHeaderTableRow);
            int rowBHeight = viewHeight(productInfoTableRow);

            TableRow tableRow = rowAHeight < rowBHeight ? productNameHeaderTableRow : productInfoTableRow;
            int finalHeight = rowAHeight > rowBHeight ? rowAHeight : rowBHeight;

            matchRowHeight(tableRow, finalHeight);

        }
    }

    //Measuring the height of the view
    private int viewHeight(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        return view.getMeasuredHeight();
    }

    //Setting the view height
    private void matchRowHeight(TableRow tableRow, int finalHeight) {
        int tableRowChildCount = tableRow.getChildCount();

        // if a TableRow has only 1 child
        if (tableRow.getChildCount() == 1) {

            View view = tableRow.getChildAt(0);
            TableRow.LayoutParams params = (TableRow.LayoutParams) view.getLayoutParams();

            params.height = finalHeight - (params.bottomMargin + params.topMargin);

            return;
        }

        // if a TableRow has more than 1 child
        for (int x = 0; x < tableRowChildCount; x++) {
            View view = tableRow.getChildAt(x);

            TableRow.LayoutParams params = (TableRow.LayoutParams) view.getLayoutParams();

            if (!isTheHighestLayout(tableRow, x)) {
                params.height = finalHeight - (params.bottomMargin + params.topMargin);
                return;
            }
        }
    }

    //Check the highest layout in Fixed Table and scrollable Table
    private boolean isTheHighestLayout(TableRow tableRow, int layoutPosition) {
        int highestViewHeight = 0;
        int tableRowChildCount = tableRow.getChildCount();
        int highestViewPosition = -1;

        for (int x = 0; x < tableRowChildCount; x++) {
            View view = tableRow.getChildAt(x);
            int viewHeight = viewHeight(view);

            if (highestViewHeight < viewHeight) {
                highestViewHeight = viewHeight;
                highestViewPosition = x;
            }
        }

        return highestViewPosition == layoutPosition;
    }

    //Initialising the requests table
    public void initiateTableCreation(JobsList jobsRaisedList) throws Exception {


        try {

            //Make sure all tables are cleared first without any rows
            fixedColumnsHeaderTable.removeAllViews();
            scrollableColumnsHeaderTable.removeAllViews();
            fixedColumnRowsTable.removeAllViews();
            scrollableColumnRowsTable.removeAllViews();
            TextView textViewField;
            TableRow.LayoutParams tableRowLayoutParams;

            // One wrap-content LayoutParams object is shared by every row created below.
            tableRowLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            //If a null Jobs list or 0 jobs return from the fetch, show a message row
            if (jobsRaisedList == null || jobsRaisedList.size() == 0) {

                TableRow tableHeaderRow = new TableRow(this);
                tableHeaderRow.setLayoutParams(tableRowLayoutParams);
                tableHeaderRow.setBackgroundColor(Color.GRAY);

                textViewField = new TextView(this);
                // A width of -1 leaves the message cell without a fixed width.
                textViewField = createHeaderTextViewObject(textViewField, getResources().getString(R.string.noReqsFoundMessage), -1);
                tableHeaderRow.addView(textViewField);

                fixedColumnsHeaderTable.addView(tableHeaderRow);

                // Returning here skips the height syncing after the finally block, which would
                // find no row in the scrollable header. The finally block still runs and closes
                // the lookup source.
                return;

            } else {


                    /*
                    Creating Fixed columns header - will have only Request Title
                    Creating Scrollable columns header
                    */
                if (!lookUpDataSource.isDatabaseOpen()) {
                    lookUpDataSource.open();
                }


                TableRow tableHeaderRow = new TableRow(this);
                tableHeaderRow.setBackgroundColor(Color.GRAY);
                tableHeaderRow.setLayoutParams(tableRowLayoutParams);
                TextView headerTextView = new TextView(this);
                // Each header cell and the data cells in its column share one width dimension, so
                // the headers line up with the columns.
                headerTextView = createHeaderTextViewObject(headerTextView, "Title", getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_title_column));
                tableHeaderRow.addView(headerTextView);
                fixedColumnsHeaderTable.addView(tableHeaderRow);


                tableHeaderRow = new TableRow(this);
                tableHeaderRow.setBackgroundColor(Color.GRAY);
                tableHeaderRow.setLayoutParams(tableRowLayoutParams);
                headerTextView = new TextView(this);
                headerTextView = createHeaderTextViewObject(headerTextView, "Asset", getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_asset_column));
                tableHeaderRow.addView(headerTextView);

                headerTextView = new TextView(this);
                headerTextView = createHeaderTextViewObject(headerTextView, "Request Date", getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_requestedDate_column));
                tableHeaderRow.addView(headerTextView);

                headerTextView = new TextView(this);
                headerTextView = createHeaderTextViewObject(headerTextView, "Status", getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_status_column));
                tableHeaderRow.addView(headerTextView);

                headerTextView = new TextView(this);
                headerTextView = createHeaderTextViewObject(headerTextView, "Assigned To", getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_assignedTo_column));
                tableHeaderRow.addView(headerTextView);

                headerTextView = new TextView(this);
                headerTextView = createHeaderTextViewObject(headerTextView, "Resolved Date", getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_resolvedDate_column));
                tableHeaderRow.addView(headerTextView);

                scrollableColumnsHeaderTable.addView(tableHeaderRow);


                //Create Fixed and Scrollable Table Rows With Data
                for (int i = 0; i < jobsRaisedList.size(); i++) {

                    final MaintenanceJobDTO job = jobsRaisedList.get(i);

                    TableRow row = new TableRow(this);
                    row.setLayoutParams(tableRowLayoutParams);
                    row.setBackgroundColor(Color.GRAY);
                    // The job is also stored on the row, and the click handler reads it back from
                    // the clicked cell's parent row.
                    row.setTag(job);
                    //Adding fixed column columns with data
                    textViewField = new TextView(this);
                    textViewField = applyEffectsToView(textViewField, job.getTaskName(), getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_title_column));
                    // Replaces the white background set by applyEffectsToView with a button
                    // background. This title cell is the only clickable cell in a row.
                    textViewField.setBackground(getResources().getDrawable(android.R.drawable.btn_default));
                    textViewField.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Opens MaintenanceRequestActivity with the job serialized to JSON
                            // under the extra Request and this screen's name under caller.
                            Intent intent = new Intent(MaintenanceRequestsActivity.this, MaintenanceRequestActivity.class);

                            Gson gson;
                            GsonBuilder builder = new GsonBuilder();
                            gson = builder.create();
                            TableRow parentRow = (TableRow) view.getParent();
                            MaintenanceJobDTO rowJob = (MaintenanceJobDTO) parentRow.getTag();

                            intent.putExtra("Request", gson.toJson(rowJob));
                            intent.putExtra("caller", "MaintenanceRequestsActivity");
                            startActivity(intent);
                        }
                    });

                    row.addView(textViewField);

                    fixedColumnRowsTable.addView(row);

                    row = new TableRow(this);
                    row.setLayoutParams(tableRowLayoutParams);
                    row.setBackgroundColor(Color.GRAY);
                    row.setTag(job);
                    //Adding scrollable Column and Rows with Data
                    textViewField = new TextView(this);
                    textViewField = applyEffectsToView(textViewField, job.getAssetName(), getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_asset_column));
                    row.addView(textViewField);

                    textViewField = new TextView(this);
                    // An empty request date stays empty. Any other value is parsed with the
                    // database pattern and reformatted for the screen, so text that does not start
                    // in yyyy-MM-dd HH:mm:ss form throws ParseException and aborts the build.
                    textViewField = applyEffectsToView(textViewField, job.getRequestDate().compareTo("") == 0 ? "" : screenDateFormat.format(dbDateFormat.parse(job.getRequestDate())), getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_requestedDate_column));
                    row.addView(textViewField);

                    String status;
                    textViewField = new TextView(this);
                    // Converts the status id into its display text. A null result stops the build
                    // with the unknown id in the message.
                    status = lookUpDataSource.getLookUpValue(job.getStatus());
                    if (status == null) {
                        throw new Exception("Look up value not found for StatusId: " + job.getStatus());
                    }
                    textViewField = applyEffectsToView(textViewField, status, getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_status_column));
                    row.addView(textViewField);

                    textViewField = new TextView(this);
                    textViewField = applyEffectsToView(textViewField, job.getAssignedTo(), getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_assignedTo_column));
                    row.addView(textViewField);

                    textViewField = new TextView(this);
                    // The resolved date follows the same rule as the request date: empty stays
                    // empty, and anything else is converted from the database pattern.
                    textViewField = applyEffectsToView(textViewField, job.getChecklistCloseDate().compareTo("") == 0 ? "" : screenDateFormat.format(dbDateFormat.parse(job.getChecklistCloseDate())), getResources().getDimensionPixelOffset(R.dimen.MaintenanceRequestsScreen_requestsTable_resolvedDate_column));
                    row.addView(textViewField);


                    scrollableColumnRowsTable.addView(row);
                }

            }


        } catch (Exception ex) {
            // Rethrows so createTableLayout reports the failure in its alert. The finally block
            // closes the lookup source on every path, including the early empty-list return.
            throw ex;
        } finally {
            lookUpDataSource.close();
        }


        // Runs only after every row is added, so each fixed row has its scrollable partner when
        // the heights are compared.
        resizeHeaderHeight();
        resizeTableRowHeight();
    }

    /*Common Functions*/

    //Applying header effects to TextView
    private TextView createHeaderTextViewObject(TextView textViewField, String textToDisplay, int width) {
        TableRow.LayoutParams rowElementsLytParam = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowElementsLytParam.setMargins(2, 2, 2, 2);
        textViewField.setLayoutParams(rowElementsLytParam);

        textViewField.setText(textToDisplay);
        textViewField.setBackgroundColor(Color.WHITE);
        textViewField.setTextColor(Color.BLACK);
        textViewField.setGravity(Gravity.CENTER);
        textViewField.setTypeface(null, Typeface.BOLD);
        textViewField.setPadding(5, 5, 5, 5);
        textViewField.setTextSize(17f);

        if (width != -1) {
            textViewField.setWidth(width);
        }
        return textViewField;
    }

    /**
     * Same styling as the header cells but in regular weight, used for every data cell. A width of
     * -1 again leaves the width unset.
     */
    private TextView applyEffectsToView(TextView viewField, String textToDisplay, int width) {
        TableRow.LayoutParams rowElementsLytParam = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowElementsLytParam.setMargins(2, 2, 2, 2);
        viewField.setLayoutParams(rowElementsLytParam);

        viewField.setText(textToDisplay);
        viewField.setGravity(Gravity.CENTER);
        viewField.setTextSize(17f);
        viewField.setPadding(5, 5, 5, 5);

        viewField.setBackgroundColor(Color.WHITE);
        viewField.setTextColor(Color.BLACK);

        if (width != -1) {
            viewField.setWidth(width);
        }
        return viewField;
    }


    /**
     * Horizontal scroll view that copies its offset to its partner. Tag 0, the scrollable header,
     * moves the rows view, and any other tag moves the header. The partner's scrollTo fires its
     * own onScrollChanged, which sends the same offset back. Because the first view is already at
     * that offset, scrollTo changes nothing there and the exchange stops. It is an inner class so
     * it can reach the activity's scroll view fields.
     */
    public class CustomHorizontalScrollView extends HorizontalScrollView {
        public CustomHorizontalScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The tag must be set before any scroll event, because unboxing a null tag would
            // throw. initialiseTableFields sets it right after construction.
            int tag = (Integer) this.getTag();
            if (tag == SCROLLABLE_HEADER_HORIZONTAL_SCROLL_TAG) {//Scrollable Columns Header Table is scrolled
                hScrollView_scrollableColumnRowsTable.scrollTo(l, 0);//Scrollable table columns are scrolled in sync
            } else {//Scrollable Tables Columns is scrolled
                hScrollView_scrollableColumnsHeaderTable.scrollTo(l, 0); //Scrollable columns header is scrolled in sync
            }
        }
    }


    /**
     * Vertical counterpart. Scrolling the fixed rows moves the scrollable rows to the same y
     * offset and vice versa. The echo stops as in the horizontal case, because scrolling to the
     * current position triggers nothing.
     */
    public class CustomVerticalScrollView extends ScrollView {

        public CustomVerticalScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (((Integer) this.getTag()) == FIXED_TABLE_VERTICAL_SCROLL_TAG)//Fixed Columns Table is Scrolled
                vScrollView_scrollableColumnRowsTable.scrollTo(0, t); //Scrollable columns is scrolled in sync
            else
                vScrollView_fixedColumnRowsTable.scrollTo(0, t); //Fixed columns is scrolled in sync
        }
    }


    /**
     * Holds one set of dialog choices. Spinner positions restore the dialog and show whether the
     * placeholder was chosen, lookup ids are the values searched for, and the dates are optional
     * bounds where null means unbounded. It is created by the filters dialog's OK handler and kept
     * in the more-filters button's tag.
     */
    private class SearchFilters {
        private int selectedRequestTypeIndex;
        private int requestTypeId;
        private int selectedPriorityIndex;
        private int priorityId;
        private Date scheduledFromDate, scheduledToDate;

        private SearchFilters(int selectedRequestTypeIndex, int requestTypeId, int selectedPriorityIndex, int priorityId, Date scheduledFromDate, Date scheduledToDate) {
            this.selectedRequestTypeIndex = selectedRequestTypeIndex;
            this.requestTypeId = requestTypeId;
            this.selectedPriorityIndex = selectedPriorityIndex;
            this.priorityId = priorityId;
            this.scheduledFromDate = scheduledFromDate;
            this.scheduledToDate = scheduledToDate;
        }

        public int getSelectedRequestTypeIndex() {
            return selectedRequestTypeIndex;
        }

        public int getRequestTypeId() {
            return requestTypeId;
        }

        public int getSelectedPriorityIndex() {
            return selectedPriorityIndex;
        }

        public int getPriorityId() {
            return priorityId;
        }

        public Date getScheduledFromDate() {
            return scheduledFromDate;
        }

        public Date getScheduledToDate() {
            return scheduledToDate;
        }
    }

    /**
     * Chooses the target field from the clicked button's id and keeps it in currentEditText. It
     * then opens a DatePickerDialog that starts from the field's date, or from today when the
     * field is empty. On selection it writes the date and checks the range. If the clicked view
     * has neither id, currentEditText keeps its previous value, which is null on first use, and
     * any resulting exception is shown in the Date Picker alert.
     */
    public void handleOpenDatePicker(View clickedDatePicker, final EditText scheduledDateFrom, final EditText scheduledDateTo) {
        try {

            switch (clickedDatePicker.getId()) {

                case R.id.openScheduledDateFromPickerMRequests:
                    // Kept in a field rather than a local because the date listener reads it when
                    // the user confirms a date.
                    this.currentEditText = scheduledDateFrom;
                    break;
                case R.id.openScheduledDateToPickerMRequests:
                    this.currentEditText = scheduledDateTo;
                    break;
            }

            int currentYear, currentMonth, currentDay;

            //If date selector field has already a date, then use it as default date to open date picker
            if (currentEditText.getText().toString().equals("")) {
                // An empty field opens the picker on today's date. Calendar.MONTH is 0-based and
                // Calendar.DATE is the day of the month, which is what DatePickerDialog expects.
                Calendar calendar = Calendar.getInstance();
                currentYear = calendar.get(Calendar.YEAR);
                currentMonth = calendar.get(Calendar.MONTH);
                currentDay = calendar.get(Calendar.DATE);
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

                String selectedDateString = currentEditText.getText().toString();

                // The dd-MMM-yyyy text is parsed, rewritten as dd-MM-yyyy and split on dashes into
                // day, month and year parts.
                Date selectedDate = datePickerDateFormat.parse(selectedDateString);
                String[] splitDate = formatter.format(selectedDate).split("-");
                currentYear = Integer.parseInt(splitDate[2]);
                // Calendar months count from 0, so a month part from 1 to 12 becomes 0 to 11. For
                // example, a month part of 03 gives currentMonth 2.
                if (Integer.parseInt(splitDate[1]) < 13) {
                    currentMonth = Integer.parseInt(splitDate[1]) - 1;
                } else {
                    currentMonth = Integer.parseInt(splitDate[1]);
                }

                currentDay = Integer.parseInt(splitDate[0]);
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(MaintenanceRequestsActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    try {

                        //Set the picked date in dd-MMM-yyyy format and validate the selected range
                        currentEditText.setText(convertToDatePickerFormat(year, monthOfYear, dayOfMonth));
                        // Both fields are checked after the new date is written. On failure the
                        // catch clears only the field just set, keeps the other date and shows the
                        // range message.
                        validateScheduledDate(scheduledDateFrom.getText().toString(), scheduledDateTo.getText().toString());


                    } catch (Exception ex) {
                        currentEditText.setText("");
                        TalreroAlertDialog invalidDate = new TalreroAlertDialog(MaintenanceRequestsActivity.this, MaintenanceRequestsActivity.this.getResources().getString(R.string.invalidDateCaption), "" + ex.getMessage());
                        invalidDate.show();
                    }
                }
            }, currentYear, currentMonth, currentDay);
            datePickerDialog.show();


        } catch (Exception ex) {
            TalreroAlertDialog datePickerAlert = new TalreroAlertDialog(MaintenanceRequestsActivity.this, "Date Picker - Error", "" + ex.getMessage());
            datePickerAlert.show();
        }
    }

    /**
     * Checks the range only when both strings are non-empty. The texts are turned into dates with
     * the Date(String) constructor. A From date strictly after the To date throws with the
     * localized range message, and equal dates pass.
     */
    private void validateScheduledDate(String sDateFrom, String sDateTo) throws Exception {


        if (sDateFrom.compareTo("") != 0 && sDateTo.compareTo("") != 0) {
            Date fromDate = new Date(sDateFrom);
            Date toDate = new Date(sDateTo);


            if (fromDate.after(toDate)) {
                throw new Exception(getResources().getString(R.string.scheduledDateRangeInvalidMessage));
            }
        }

    }

    //Return date in dd-MMM-yyyy format
    private String convertToDatePickerFormat(int year, int month, int day) {

        // setTimeInMillis(0) fixes the time of day to the epoch's local time before the date is
        // set, so repeated calls for the same day give the same instant. Only year, 0-based month
        // and day change. The MMM part uses the default locale's short month name.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(0);
        cal.set(year, month, day);
        Date date = cal.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        return sdf.format(date);
    }


    /**
     * Gathers every filter value, with -1 meaning no filter and empty strings meaning no date
     * bound. It fetches the user's service request jobs through CheckListDetailDataSource and
     * passes them to createTableLayout. Spinner position 0 is the placeholder, so it maps to -1
     * instead of the placeholder's own id. Extra filters come from the SearchFilters in the
     * more-filters button's tag when one is set. Failures are shown in a search-failed alert.
     */
    public void handleMaintenanceRequestsSearch(View view) {
        try {

            int assetId = -1, statusId = -1, reqTypeId = -1, priorityId = -1;
            String sFromDate = "", sToDate = "";

            final Spinner assetsSpinner = (Spinner) findViewById(R.id.assetsSpinnerInMRequests);
            final Spinner statusSpinner = (Spinner) findViewById(R.id.statusSpinnerInMRequests);

            Button moreFiltersInMRequests = (Button) findViewById(R.id.moreFiltersInMRequests);


            // These checks repeat onCreate's because the screen stays open after a failed load,
            // and the search button can still be pressed.
            if (userId == -1) {
                throw new Exception(getResources().getString(R.string.userNotPresentPlzSync));
            }

            if (serviceReqLookUpId == -1) {
                throw new Exception(getResources().getString(R.string.serverReqLUIdNotPresentMessage));
            }

            // The login id from preferences is passed to the job fetch along with the numeric user
            // id.
            String loginId = preferencesHandler.getSharedPreferenceValue(0);


            if (moreFiltersInMRequests.getTag() != null) {
                SearchFilters searchFilters = (SearchFilters) moreFiltersInMRequests.getTag();

                Date scheduledFromDate = searchFilters.getScheduledFromDate() == null ? null : searchFilters.getScheduledFromDate();
                Date scheduledToDate = searchFilters.getScheduledToDate() == null ? null : searchFilters.getScheduledToDate();

                if (scheduledFromDate != null && scheduledToDate != null && scheduledFromDate.after(scheduledFromDate)) {
                    new TalreroAlertDialog(MaintenanceRequestsActivity.this, getResources().getString(R.string.invalidDateCaption), getResources().getString(R.string.scheduledDateRangeInvalidMessage)).show();
                    return;
                } else {
                    // Date bounds are written back in the database pattern for the query. Request
                    // type and priority become -1 when their saved spinner position is the
                    // placeholder.
                    sFromDate = scheduledFromDate == null ? "" : dbDateFormat.format(scheduledFromDate);
                    sToDate = scheduledToDate == null ? "" : dbDateFormat.format(scheduledToDate);

                    reqTypeId = searchFilters.getSelectedRequestTypeIndex() == 0 ? -1 : searchFilters.getRequestTypeId();
                    priorityId = searchFilters.getSelectedPriorityIndex() == 0 ? -1 : searchFilters.getPriorityId();
                }
            }


            // The main screen's asset and status spinners are read on every search. Position 0
            // means no filter, and otherwise the selected item's id is used.
            assetId = assetsSpinner.getSelectedItemPosition() == 0 ? -1 : ((GenericAssetDTO) assetsSpinner.getSelectedItem()).getAssetId();
            statusId = statusSpinner.getSelectedItemPosition() == 0 ? -1 : ((LookupValuesDTO) statusSpinner.getSelectedItem()).getLookupValueId();

            CheckListDetailDataSource checkListDetailDataSource = null;
            try {
                checkListDetailDataSource = new CheckListDetailDataSource(this);
                checkListDetailDataSource.open();
                // Passes the user, service request type, filter ids and date bounds. The remaining
                // arguments are literal values that do not change for this screen.
                JobsList jobsRaisedList = checkListDetailDataSource.fetchUserJobs(userId, serviceReqLookUpId, assetId, statusId, reqTypeId, priorityId, "", sFromDate, sToDate, loginId, false, "");
                createTableLayout(jobsRaisedList);
            } finally {
                if (checkListDetailDataSource != null) {
                    checkListDetailDataSource.close();
                }
            }

        } catch (Exception ex) {
            TalreroAlertDialog serReqFailed = new TalreroAlertDialog(MaintenanceRequestsActivity.this, getResources().getString(R.string.searchReqFailedCaption), "" + ex.getMessage());
            serReqFailed.show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_maintenance_requests, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts MaintenanceMainActivity with a plain intent. This activity is not finished here.
     */
    public void handleCloseScreen(View currentView) {
        Intent intent = new Intent(this, MaintenanceMainActivity.class);
        startActivity(intent);
    }

    /**
     * Resets the asset and status spinners to their placeholders and clears the extra filters tag,
     * then clicks the search button to reload. Unlike the first load, the status is not preset to
     * Open, so the refreshed list is not filtered by status.
     */
    public void handleRefreshScreen(View currentView) {

        final Spinner assetsSpinner = (Spinner) findViewById(R.id.assetsSpinnerInMRequests);
        final Spinner statusSpinner = (Spinner) findViewById(R.id.statusSpinnerInMRequests);
        final Button searchMRequests = (Button) findViewById(R.id.searchInMRequests);
        final Button moreFiltersInMRequests = (Button) findViewById(R.id.moreFiltersInMRequests);

        assetsSpinner.setSelection(0);
        statusSpinner.setSelection(0);
        moreFiltersInMRequests.setTag(null);
        searchMRequests.performClick();

    }

    @Override
    public void onBackPressed() {
        // Back navigation only shows this dialog. super is not called, so pressing back here does
        // not leave the screen by itself.
        TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this, getResources().getString(R.string.BackButtonCaption), getResources().getString(R.string.BackButtonMessage));
        backButtonDBox.show();


    }


    /**
     * Date field that the open picker will fill, set by handleOpenDatePicker. It is null until a
     * picker is first opened.
     */
    EditText currentEditText = null;


}
