/*
 * Runs a two-phase sync screen. When it opens, it pulls asset types, assets, jobs, users and
 * lookup values from the server in a fixed chain of background tasks, and each task's result
 * handler starts the next. The sync button is enabled only after the last fetch succeeds. A click
 * then writes all five fetched lists into the local data sources, reads the locally stored jobs
 * back and pushes them to the server. On success, the time captured when the fetch started is
 * saved as the new last sync time. The activity and the tasks share the fetched lists, the five
 * success flags, the sync window and the single current task handle.
 */
package com.talrero.maintenancehandheldapp;

import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrero.asset.data.AssetsList;
import com.talrero.asset.loadvalue.AssetDataSource;
import com.talrero.assettype.data.AssetTypeList;
import com.talrero.assettype.loadvalue.AssetTypeDataSource;
import com.talrero.checklistdetail.data.JobsList;
import com.talrero.checklistdetail.loadvalue.CheckListDetailDataSource;
import com.talrero.lookups.data.MaintenanceLookUpValueList;
import com.talrero.lookups.loadvalue.LookUpDataSource;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.users.data.UsersList;
import com.talrero.users.loadvalue.UserDataSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//--------------------------------------------------------------------------------------------
// Name   : SyncActivity
// Desc   : Sync Activity class
//--------------------------------------------------------------------------------------------

public class SyncActivity  extends FoundationActivity {

    /**
     * Reads and writes the stored last sync time; when sync is clicked it also supplies the image
     * folder and the login id.
     */
    private PreferencesHandler preferencesHandler;
    /**
     * Supplies the network status text and the SSID shown on screen; building it in onCreate can
     * throw the exception that is reported there.
     */
    private DeviceEnvironment deviceEnvironment;
    /**
     * Batch size parsed from preferences; it is passed to every fetch task as text and parsed
     * again in each doInBackground.
     */
    private int maxItemsSingleCall;
    /**
     * Time captured when the fetch chain starts, not when the push ends; after a successful push
     * it becomes the stored last sync time, so changes made during the sync fall into the next
     * window.
     */
    private String currentTime;
    /**
     * Stored last sync time after parsing and reformatting; every fetch task receives it as the
     * lower bound of what to pull.
     */
    private String lastSyncTime;
    /**
     * Holds only the most recently started task, because each step of the chain overwrites it;
     * onDestroy can therefore cancel only that one.
     */
    private AsyncTask currentRunningTask = null;
    /**
     * jobsList holds the jobs fetched from the server, and completedJobsList holds the jobs read
     * back from the local store at sync time, which are the ones pushed.
     */
    private JobsList jobsList, completedJobsList;
    private AssetTypeList assetTypeList;
    private AssetsList assetsList;
    /**
     * Each flag becomes true only when its fetch returns "OK" and false when the fetch fails. A
     * new screen starts with all false, so the sync click refuses to run until the chain has fully
     * passed.
     */
    private boolean assetTypesFetchStatus, assetsFetchStatus, jobsFetchStatus,usersFetchStatus,
                             lookUpsFetchStatus;
    private UsersList usersList;
    private MaintenanceLookUpValueList lookUpsList;

    /**
     * Opened in onCreate and handed to the list insert calls at sync time; the checklist source is
     * also reopened, read and closed during the click.
     */
    private AssetTypeDataSource assetTypeDataSource;
    private AssetDataSource assetDataSource;
    private UserDataSource userDataSource;
    private CheckListDetailDataSource checkListDetailDataSource;
    private LookUpDataSource lookUpDataSource;

    /**
     * Held as fields because the anonymous Handlers created in the update-count methods read them
     * when progress messages arrive.
     */
    TextView labelAssetTypeUpdatedField,labelAssetsUpdatedField,labelJobsUpdatedField,
             labelUsersUpdatedField,labelLookUpsUpdatedField;
    /**
     * Created on the UI thread so their messages are handled there; the insert calls receive them
     * to report how many rows they have written.
     */
    Handler assetTypeCountUpdater, assetsCountUpdater, jobsCountUpdater,usersCountUpdater,
                                          lookUpsCountUpdater;



    //--------------------------------
    // Lifecycle callback : OnCreate
    //--------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syncscreen);

        // If construction or any open throws, handleDisplaySyncData is never reached, so no fetch
        // starts and the sync button keeps its layout default.
        try {
            preferencesHandler = new PreferencesHandler(getApplicationContext());
            deviceEnvironment = new DeviceEnvironment(getApplicationContext());
            assetTypeDataSource = new AssetTypeDataSource(this);
            assetDataSource = new AssetDataSource(this);
            userDataSource = new UserDataSource(this);
            checkListDetailDataSource = new CheckListDetailDataSource(this);
            lookUpDataSource = new LookUpDataSource(this);

            // A failing open raises SQLException, which skips the remaining opens and the fetch
            // chain and shows a database error dialog instead.
            assetTypeDataSource.open();
            assetDataSource.open();
            userDataSource.open();
            checkListDetailDataSource.open();
            lookUpDataSource.open();

            // Starts the fetch chain only after all five sources are open, so they are ready for
            // the later insert calls.
            handleDisplaySyncData();

        } catch (DeviceEnvironment.DeviceEnvironmentException e) {
            // The reason from the exception is appended to the fixed message so the user sees what
            // failed in the environment setup.
            TalreroAlertDialog envSetUpFailedAlertDBox = new  TalreroAlertDialog(this,
                    getResources().getString(R.string.DeviceEnvironmentSetUpFailedCaption),
                    getResources().getString(R.string.DeviceEnvironmentSetUpFailedMsg) + e.getMessage());
            envSetUpFailedAlertDBox.show();
        } catch(SQLException ex) {
            TalreroAlertDialog DBErrorAlertDBox = new  TalreroAlertDialog(this,
                    getResources().getString(R.string.DBErrorCaption),
                    ex.getMessage());
            DBErrorAlertDBox.show();
        } finally {
            // A source is closed here only when it reports its database as not open. Sources that
            // opened successfully stay open for the life of the screen and are closed in
            // onDestroy.
            if (assetTypeDataSource != null && !assetTypeDataSource.isDatabaseOpen()) {
                assetTypeDataSource.close();
            }
            if (assetDataSource != null && !assetDataSource.isDatabaseOpen()) {
                assetDataSource.close();
            }
            if (userDataSource != null && !userDataSource.isDatabaseOpen()) {
                userDataSource.close();
            }
            if (checkListDetailDataSource != null && !checkListDetailDataSource.isDatabaseOpen()) {
                checkListDetailDataSource.close();
            }
            if (lookUpDataSource != null && !lookUpDataSource.isDatabaseOpen()) {
                lookUpDataSource.close();
            }
        }
    }

    /**
     * details: Method does Data Initialization by starting the chain of fetches
     * @param : None
     * @return: None
     * @throws: None
     */
    public void handleDisplaySyncData() {

        // Shows the network state, then reads the last sync time and batch size, and launches the
        // first fetch. Any failure stops before a task is started and leaves the sync button
        // disabled.
        TextView labelNetworkField = (TextView) findViewById(R.id.labelNetworkField);
        TextView labelStatusField = (TextView) findViewById(R.id.labelStatusField);
        TextView labelLastSyncTime = (TextView) findViewById(R.id.labelLastSyncTimeField);
        Button syncBtn = (Button) findViewById(R.id.syncButton);

        String networkState = deviceEnvironment.networkUserReadableStatus();
        String ssidOfNetwork = deviceEnvironment.getSSID();
        // Disabled until handleGetLookUpsResponse sees the last fetch succeed, so a partial fetch
        // can never be synced.
        syncBtn.setEnabled(false);

        // When the device reports the SSID as "<unknown ssid>", the labels turn red and the method
        // ends here, so no fetch runs without a known network.
        if (ssidOfNetwork.compareTo("<unknown ssid>") == 0) {

            labelNetworkField.setText(ssidOfNetwork);
            labelNetworkField.setTextColor(Color.RED);
            labelNetworkField.setTypeface(null, Typeface.BOLD);
            labelStatusField.setText(networkState);
            labelStatusField.setTextColor(Color.RED);
            labelStatusField.setTypeface(null, Typeface.BOLD);
        } else {
            labelNetworkField.setText(ssidOfNetwork);
            labelNetworkField.setTextColor(Color.BLUE);
            labelNetworkField.setTypeface(null, Typeface.BOLD);
            labelStatusField.setText(networkState);
            labelStatusField.setTextColor(Color.BLUE);
            labelStatusField.setTypeface(null, Typeface.BOLD);
            // The same pattern both normalizes the stored time and formats currentTime, so both
            // values share one text form.
            SimpleDateFormat lastSyncTimeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Captured before any fetch starts; see the field comment for why this moment matters.
            currentTime = lastSyncTimeDateFormat.format(new Date());

            try {
                try {
                    // An empty stored value is turned into an exception so that it reaches the
                    // same invalid sync time dialog as a parse failure.
                    String lastSyncTimeString = preferencesHandler.
                            getSharedPreferenceValue(108);
                    if (lastSyncTimeString.compareTo("") == 0) {
                        throw new Exception(getString(R.string.configLastSyncTimeMessage));
                    }
                    try {
                        // The stored text is parsed and formatted back, so any text the parser
                        // accepts reaches the server in exactly the pattern's layout. Text the
                        // parser rejects produces a message that names the expected pattern.
                        lastSyncTime = lastSyncTimeDateFormat.
                                format(lastSyncTimeDateFormat.
                                        parse(lastSyncTimeString));
                    } catch (ParseException parseError) {
                        throw new Exception(getString(R.string.lastSyncTimeFormatMessage) +
                                lastSyncTimeDateFormat.toPattern() +
                                "\nParseException: " + parseError.getMessage());
                    }
                } catch(Exception syncTimeError) {
                        // Returning here keeps the batch size unread and the chain unstarted,
                        // because a fetch without a valid lower bound is never attempted.
                        TalreroAlertDialog invalidSyncTimeAlert = new TalreroAlertDialog(this,
                                getString(R.string.invalidLastSyncTime),
                                "" + syncTimeError.getMessage());
                        invalidSyncTimeAlert.show();
                        return;
                }

                try {
                    // A missing or non-numeric value makes Integer.parseInt throw
                    // NumberFormatException, which is reported and ends the method before any
                    // fetch.
                    String batchSize = preferencesHandler.getSharedPreferenceValue(109);
                    maxItemsSingleCall = Integer.parseInt(batchSize);
                } catch (Exception batchSizeError) {
                    TalreroAlertDialog invalidBatchSizeAlert = new TalreroAlertDialog(this,
                            getString(R.string.invalidMaxItemsCaption),
                            "" + batchSizeError.getMessage());
                    invalidBatchSizeAlert.show();
                    return;
                }

                // The label shows the normalized form of the time, not the raw stored text.
                labelLastSyncTime.setText(lastSyncTime);
                FetchAssetTypesTask fetchAssetTypesTask = new FetchAssetTypesTask();
                // Both arguments travel as strings because the task's parameter type is String.
                // The batch size is turned back into text here and parsed again in doInBackground.
                currentRunningTask = fetchAssetTypesTask.execute(lastSyncTime,
                                              String.valueOf(maxItemsSingleCall));

            } catch(Exception fetchError) {
                    // Catches anything thrown while building or starting the first task; the
                    // earlier preference errors are already handled by their inner catches.
                    TalreroAlertDialog itemFetchFailedAlertDBox = new TalreroAlertDialog(this,
                            getString(R.string.itemFetchCaption),
                            "" + fetchError.getMessage());
                    itemFetchFailedAlertDBox.show();
            }
        }
    }

    /**
     * details: Method handles fetch AssetTypes response based on success/failure
     * @param : String resultOfServerCall
     * @return: None
     * @throws: None
     */
    private void handleGetAssetTypesResponse(String resultOfServerCall) {

        // "OK" records success and starts the next fetch with the same time and batch size.
        // "Cancelled" does nothing. Any other text is treated as an error message, and the chain
        // stops here.
        if (resultOfServerCall.compareTo("OK") == 0) {
            assetTypesFetchStatus = true;
            FetchAssetsTask fetchAssetsTask = new FetchAssetsTask();
            currentRunningTask = fetchAssetsTask.execute(lastSyncTime,
                    String.valueOf(maxItemsSingleCall));
        } else if(resultOfServerCall.compareTo("Cancelled") != 0) {
            // On failure, the count is reset to 0, the list is dropped and the flag is cleared, so
            // the sync click will refuse to run. The server text becomes the dialog body.
            TextView labelAssetTypeCount = (TextView) findViewById(R.id.labelAssetTypesField);
            labelAssetTypeCount.setText("0");
            assetTypeList = null;
            assetTypesFetchStatus = false;
            TalreroAlertDialog fetchFailedAlertDBox = new TalreroAlertDialog(this,
                    getString(R.string.assetTypesFetchCaption), resultOfServerCall);
            fetchFailedAlertDBox.show();
        }
    }

    /**
     * details: Method handles fetch assets response  based on success/failure
     * @param : String resultOfServerCall
     * @return: None
     * @throws: None
     */

    private void handleGetAssetsResponse(String resultOfServerCall) {
        // Second link of the chain; on "OK" it moves on to the jobs fetch, and it follows the same
        // three-way rule as the asset types handler.
        if (resultOfServerCall.compareTo("OK") == 0) {
            assetsFetchStatus = true;
            FetchJobsTask fetchJobsTask = new FetchJobsTask();
            currentRunningTask = fetchJobsTask.execute(lastSyncTime,
                    String.valueOf(maxItemsSingleCall));
        } else if(resultOfServerCall.compareTo("Cancelled") != 0) {
            TextView labelAssetsCount = (TextView) findViewById(R.id.labelAssetsField);
            labelAssetsCount.setText("0");
            assetsList = null;
            assetsFetchStatus = false;
            TalreroAlertDialog fetchFailedAlertDBox = new TalreroAlertDialog(this,
                                       getString(R.string.assetsFetchCaption), resultOfServerCall);
            fetchFailedAlertDBox.show();
        }
    }

    /**
     * details: Method handles fetch job response based on success/failure
     * @param : String resultOfServerCall
     * @return: None
     * @throws: None
     */

    private void handleGetJobsResponse(String resultOfServerCall) {
        // Third link; on "OK" it starts the users fetch, while a failure clears the fetched jobs
        // list and its flag.
        if (resultOfServerCall.compareTo("OK") == 0) {
            jobsFetchStatus = true;
            FetchUsersTask fetchUsersTask = new FetchUsersTask();
            currentRunningTask = fetchUsersTask.execute(lastSyncTime,
                                          String.valueOf(maxItemsSingleCall));
        } else if (resultOfServerCall.compareTo("Cancelled") != 0) {
            TextView labelJobsCount = (TextView) findViewById(R.id.labelJobsField);
            labelJobsCount.setText("0");
            jobsList = null;
            jobsFetchStatus = false;
            TalreroAlertDialog fetchFailedAlertDBox = new TalreroAlertDialog(this,
                    getString(R.string.jobsFetchCaption), resultOfServerCall);
            fetchFailedAlertDBox.show();
        }
    }

    /**
     * details: Method handles users fetch response based on success/failure
     * @param : String resultOfServerCall
     * @return: None
     * @throws: None
     */

    private void handleGetUsersResponse(String resultOfServerCall) {
        // Fourth link; on "OK" it starts the lookup values fetch, the last one in the chain.
        if (resultOfServerCall.compareTo("OK") == 0) {
            usersFetchStatus = true;
            FetchLookUpsTask fetchLookUpsTask = new FetchLookUpsTask();
            currentRunningTask = fetchLookUpsTask.execute(lastSyncTime,
                    String.valueOf(maxItemsSingleCall));
        } else if (resultOfServerCall.compareTo("Cancelled") != 0) {
            TextView labelUsersCount = (TextView) findViewById(R.id.labelUsersField);
            labelUsersCount.setText("0");
            usersList = null;
            usersFetchStatus = false;
            TalreroAlertDialog fetchFailedAlertDBox = new TalreroAlertDialog(this,
                    getString(R.string.usersFetchCaption), resultOfServerCall);
            fetchFailedAlertDBox.show();
        }
    }

    /**
     * details: Method handles LookUp Values fetch response based on success/failure
     * @param : String resultOfServerCall
     * @return: None
     * @throws: None
     */

    private void handleGetLookUpsResponse(String resultOfServerCall) {
        // Last link: no further task starts, and only this success enables the sync button.
        // Reaching it means all five fetches returned "OK".
        if (resultOfServerCall.compareTo("OK") == 0) {
            lookUpsFetchStatus = true;
            Button syncBtn = (Button) findViewById(R.id.syncButton);
            syncBtn.setEnabled(true);
        } else if (resultOfServerCall.compareTo("Cancelled") != 0) {
            TextView labelLookUpsCount = (TextView) findViewById(R.id.labelLookUpsField);
            labelLookUpsCount.setText("0");
            lookUpsList = null;
            lookUpsFetchStatus = false;
            TalreroAlertDialog fetchFailedAlertDBox = new TalreroAlertDialog(this,
                    getString(R.string.lookUpsFetchCaption), resultOfServerCall);
            fetchFailedAlertDBox.show();
        }
    }

    /**
     * details: Method handles push job response based on success/failure
     * @param : String result
     * @return: None
     * @throws: None
     */

    private void handleJobsSyncResponse(String result) {
        // The progress indicator is hidden first, so it disappears whether the push succeeded or
        // failed.
        TextView syncStatusIndicator =
                (TextView) findViewById(R.id.syncStatusIndicatorField);
        syncStatusIndicator.setVisibility(View.GONE);
        // Uses contains rather than an exact match, because a successful push can carry the ids of
        // failed image transfers after the "OK".
        if(result.contains("OK")) {
            try {
                // Saved before the success dialog is built. If saving throws, the dialog and label
                // update are skipped and a failure message is shown, even though the push itself
                // succeeded.
                preferencesHandler.saveSharedPrefProperty(108,currentTime);
                String syncSuccess = getString(R.string.syncSuccessMessage);
                String imgTransferFailedId = null;
                // Anything longer than "OK" is treated as carrying failed image ids. For example,
                // "OK17" has length 4, which is more than 2, and the replace leaves "17".
                if(result.length() > "OK".length()) {
                    // replace removes every occurrence of "OK" in the result, not just the leading
                    // one.
                    imgTransferFailedId = result.replace("OK","");
                }
                if(imgTransferFailedId != null) {
                    syncSuccess = syncSuccess + " Image Sync Failed for " + imgTransferFailedId;
                }
                TalreroAlertDialog jobsSyncSuccessAlert = new TalreroAlertDialog(this,
                        getString(R.string.jobsSyncSuccessCaption), syncSuccess);
                jobsSyncSuccessAlert.show();

                // The same view found as a TextView in handleDisplaySyncData is cast to EditText
                // here, and the new sync time is shown in blue.
                EditText labelLastSyncTime = (EditText) findViewById(R.id.labelLastSyncTimeField);

                labelLastSyncTime.setTypeface(null, Typeface.BOLD);
                labelLastSyncTime.setText(currentTime);
                labelLastSyncTime.setTextColor(Color.BLUE);

            } catch(PreferencesHandler.SavePreferencesException e) {
                TalreroAlertDialog jobsSyncFailed = new TalreroAlertDialog(this,
                        getString(R.string.jobsSyncSuccessCaption),
                        getString(R.string.updateLastSyncTimeFailedMessage));
                jobsSyncFailed.show();
            }
        } else {
            TalreroAlertDialog jobsSyncFailed = new TalreroAlertDialog(this,
                    getString(R.string.jobsSyncFailedCaption),"" + result);
            jobsSyncFailed.show();
        }
    }

    /**
     * details: Method transfers control to the main activity
     * @param : View currentView
     * @return: None
     * @throws: None
     */

    public void handleCloseScreen(View currentView) {
        // Starts the main activity without finishing this one, so this screen stays on the back
        // stack.
        Intent intent = new Intent(this,MaintenanceMainActivity.class);
        startActivity(intent);
    }

    /**
     * details: Method does handle sync button click
     * @param : View currentView
     * @return: None
     * @throws: None
     */

    public void handleSyncBtnClick(View currentView) {
        try {
            // The jobs flag is set before the check, so only the other four flags decide whether
            // the sync proceeds.
            jobsFetchStatus = true;
            // Every flag must be true, which happens only after the whole fetch chain succeeded on
            // this screen instance. Otherwise the thrown message lands in the catch below and is
            // shown as a sync failure.
            if (assetTypesFetchStatus == true && assetsFetchStatus == true &&
                    jobsFetchStatus == true && usersFetchStatus == true &&
                    lookUpsFetchStatus == true) {
                TextView syncStatusIndicator =
                        (TextView) findViewById(R.id.syncStatusIndicatorField);
                Button syncBtn = (Button) findViewById(R.id.syncButton);
                // Disabled for the whole push, so a second click cannot start another push; it is
                // not re-enabled in the shown code.
                syncBtn.setEnabled(false);
                syncStatusIndicator.setVisibility(View.VISIBLE);
                syncStatusIndicator.setText(getResources().getString(R.string.SyncInProgress));

                // These run on the UI thread, one after another, in a fixed order, before the push
                // starts. The first failure throws out of the chain, so later lists are not
                // inserted and no push happens.
                handleAssetTypeUpdateCount();
                handleAssetsUpdateCount();
                handleJobsUpdateCount();
                handleUsersUpdateCount();
                handleLookUpsUpdateCount();

                // Opened only if needed; the source is read and then closed straight away, before
                // the push task receives it.
                if (checkListDetailDataSource.isDatabaseOpen() == false) {
                    checkListDetailDataSource.open();
                }
                // These are the locally stored jobs, which include the ones just inserted from the
                // server, and this is the list ProcessJobsTask transmits.
                completedJobsList = checkListDetailDataSource.getAllJobs();
                checkListDetailDataSource.close();

                TextView labelTabletJobsCount = (TextView) findViewById(R.id.labelJobsListField);
                // A null list shows 0; the same null case makes ProcessJobsTask skip transmission
                // and report "OK".
                labelTabletJobsCount.setText(String.valueOf((completedJobsList != null) ?
                                             completedJobsList.size() : 0));

                // The image folder is passed first and the login id second, the order
                // ProcessJobsTask reads them in.
                String imageDirPath = preferencesHandler.getSharedPreferenceValue(84);
                String loginId = preferencesHandler.getSharedPreferenceValue(0);

                ProcessJobsTask processJobsTask = new ProcessJobsTask();
                currentRunningTask = processJobsTask.execute(imageDirPath,loginId);

            } else {
                // The catch below prefixes this message with "Exception: " before showing it.
                throw new Exception(getString(R.string.fetchFailedUnableToSyncMessage));
            }
        }  catch ( Exception e) {
            TalreroAlertDialog syncFailedAlert = new TalreroAlertDialog(this,
                    getString(R.string.syncFailed), "Exception: " + e.getMessage());
            syncFailedAlert.show();
        }
    }

    /**
     * details: Method does Asset Type label updation
     * @param : None
     * @return: None
     * @throws: None
     */

    private void handleAssetTypeUpdateCount() throws Exception
    {
        // The count label is reset to 0 before the insert, so the rows written are counted up from
        // zero.
        try {
            labelAssetTypeUpdatedField =
                    (TextView) findViewById(R.id.labelAssetTypesUpdateField);
            labelAssetTypeUpdatedField.setText("0");
            // Called from the click handler, which already runs on the UI thread, so runOnUiThread
            // runs the block at once. The Handler therefore exists before the insert call below
            // uses it.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Created on the UI thread, so it binds to the main looper; messages
                            // sent from any thread update the label on the UI thread.
                            assetTypeCountUpdater = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    // Messages whose object prints as empty text are ignored;
                                    // anything else is cast to String and shown as the current
                                    // count.
                                    if (msg.obj.toString().compareTo("") != 0) {
                                        if(labelAssetTypeUpdatedField != null) {
                                          labelAssetTypeUpdatedField.setText((String) msg.obj);
                                        }
                                    }
                                }
                            };
                        }
                    }
            );
            // A null list, left by a failed or unstarted fetch, throws here; the catch below wraps
            // it with the asset type failure message.
            assetTypeList.insertAssetTypesToDB (assetTypeDataSource, assetTypeCountUpdater);



        } catch(Exception e) {
            // Only the message text is kept, so the original stack trace is lost when the
            // exception is rethrown.
            throw new Exception(getString(R.string.assetTypeUpdateFailed) + e.getMessage());
        }
    }

    /**
     * details: Method does Asset label updation
     * @param : None
     * @return: None
     * @throws: None
     */
    private void handleAssetsUpdateCount() throws Exception
    {
        // Same steps as the asset type count, for assets: reset the label, bind a UI-thread
        // Handler, insert into the asset source.
        try {
            labelAssetsUpdatedField = (TextView) findViewById(R.id.labelAssetsUpdateField);
            labelAssetsUpdatedField.setText("0");
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            assetsCountUpdater = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.obj.toString().compareTo("") != 0 ) {
                                        if(labelAssetsUpdatedField != null) {
                                            labelAssetsUpdatedField.setText((String) msg.obj);
                                        }
                                    }
                                }
                            };
                        }
                    }
            );
            // Any exception, including a null list, is wrapped with the assets failure message and
            // stops the rest of the sync.
            assetsList.insertAssetsToDB(assetDataSource, assetsCountUpdater);
        } catch(Exception e){
            throw new Exception(getString(R.string.assetsUpdateFailed) + e.getMessage());
        }
    }

    /**
     * details: Method does Job label updation
     * @param : None
     * @return: None
     * @throws: None
     */

    private void handleJobsUpdateCount() throws Exception
    {
        // Same steps as the asset type count, for the fetched jobs, which are written into the
        // checklist source that the push later reads.
        try {
            labelJobsUpdatedField = (TextView) findViewById(R.id.labelJobsUpdateField);
            labelJobsUpdatedField.setText("0");
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            jobsCountUpdater = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.obj.toString().compareTo("") != 0 ) {
                                        if(labelJobsUpdatedField != null) {
                                            labelJobsUpdatedField.setText((String) msg.obj);
                                        }
                                    }
                                }
                            };
                        }
                    }
            );
            // The jobs are inserted before the local job list is read back, so the push includes
            // the jobs just fetched.
            jobsList.insertJobsToDB(checkListDetailDataSource, jobsCountUpdater);
        } catch(Exception e){
            throw new Exception(getString(R.string.jobsUpdateFailed) + e.getMessage());
        }
    }

    /**
     * details: Method does Users label updation
     * @param : None
     * @return: None
     * @throws: None
     */

    private void handleUsersUpdateCount() throws Exception
    {
        // Same steps as the asset type count, for users written into the user source.
        try {
            labelUsersUpdatedField = (TextView) findViewById(R.id.labelUsersUpdateField);
            labelUsersUpdatedField.setText("0");
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            usersCountUpdater = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.obj.toString().compareTo("") != 0 ) {
                                        if(labelUsersUpdatedField != null) {
                                            labelUsersUpdatedField.setText((String) msg.obj);
                                        }
                                    }
                                }
                            };
                        }
                    }
            );
            usersList.insertUsersToDB(userDataSource, usersCountUpdater);
        } catch(Exception e){
            throw new Exception(getString(R.string.usersUpdateFailed) + e.getMessage());
        }
    }

    /**
     * details: Method does LookUps(drop down values) label updation
     * @param : None
     * @return: None
     * @throws: None
     */

    private void handleLookUpsUpdateCount() throws Exception
    {
        // Same steps as the asset type count, for lookup values; this is the last insert before
        // the local jobs are read.
        try {
            labelLookUpsUpdatedField = (TextView) findViewById(R.id.labelLookUpsUpdateField);
            labelLookUpsUpdatedField.setText("0");
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            lookUpsCountUpdater = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.obj.toString().compareTo("") != 0 ) {
                                        if(labelLookUpsUpdatedField != null) {
                                            labelLookUpsUpdatedField.setText((String) msg.obj);
                                        }
                                    }
                                }
                            };
                        }
                    }
            );
            lookUpsList.insertLookUpsToDB(lookUpDataSource, lookUpsCountUpdater);
        } catch(Exception e){
            throw new Exception(getString(R.string.lookUpsUpdateFailed) + e.getMessage());
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        // Returning true makes the inflated menu visible.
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
            // The settings item is consumed here with no action taken.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy(){
        // cancel(true) can interrupt the running background thread; a cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so no next link of the chain starts.
        if(currentRunningTask != null) {
            currentRunningTask.cancel(true);
        }
        // The data sources opened in onCreate are released with the screen; all five exist once
        // the last one does.
        if (lookUpDataSource != null) {
            assetTypeDataSource.close();
            assetDataSource.close();
            userDataSource.close();
            checkListDetailDataSource.close();
            lookUpDataSource.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so the back key only shows this dialog and does not
        // leave the screen; the close handler is the way out.
        TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(this,
                getResources().getString(R.string.BackButtonCaption),
                getResources().getString(R.string.BackButtonMessage));
        backButtonDBox.show();
    }

    //--------------------------------------------------------------------------------------------
    // Name   : FetchAssetTypesTask
    // Desc   : AsyncTask Sub class to fetch Asset Types from Talrero
    //--------------------------------------------------------------------------------------------
    private class FetchAssetTypesTask extends AsyncTask<String ,String, String> {
        /**
         * Set in onPreExecute and updated in onProgressUpdate; both run on the UI thread.
         */
        TextView            labelAssetTypeCount;
        Handler             progressUpdater;

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread, so the block runs immediately and
            // progressUpdater is set before doInBackground can use it.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            progressUpdater = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.obj.toString().compareTo("") != 0) {
                                        // The fetch code must send an Integer; a message object of
                                        // any other type makes the cast throw on the UI thread.
                                        // publishProgress then routes the count to
                                        // onProgressUpdate.
                                        publishProgress(String.valueOf((Integer) msg.obj));
                                    }
                                }
                            };
                        }
                    }
            );
            labelAssetTypeCount = (TextView) findViewById(R.id.labelAssetTypesField);
            labelAssetTypeCount.setText("0");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Shows the latest count reported by the fetch in progress, replacing the 0 set in
            // onPreExecute.
            labelAssetTypeCount.setText(values[0]);
        }

        @Override
        protected String doInBackground(String ... param) {

            String lastSyncTimeParam = param[0];
            // The batch size arrives as text from execute, and this parse reverses the
            // String.valueOf used by the caller.
            int maxItemsInSingleCall = Integer.parseInt(param[1]);
            // A new list replaces the activity field on the background thread, so any earlier
            // asset types are dropped before the fetch fills it.
            assetTypeList = new AssetTypeList();
            return assetTypeList.fetchAssetTypes(this, SyncActivity.this, progressUpdater,
                                                 lastSyncTimeParam, maxItemsInSingleCall);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; the returned text decides whether the chain continues, stops
            // silently or shows an error.
            handleGetAssetTypesResponse(result);
        }
    }

    //--------------------------------------------------------------------------------------------
    // Name   : FetchAssetsTask (Async)
    // Desc   : AsyncTask Sub class to fetch Assets from Talrero
    //--------------------------------------------------------------------------------------------

    class FetchAssetsTask extends AsyncTask<String ,String, String> {
        /**
         * Follows the same pattern as FetchAssetTypesTask: counts go to the assets label, and the
         * result goes to handleGetAssetsResponse.
         */
        TextView            labelAssetsCount;
        Handler             progressUpdater;

        @Override
        protected void onPreExecute() {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            progressUpdater = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.obj.toString().compareTo("") != 0) {
                                        publishProgress(String.valueOf((Integer) msg.obj));
                                    }
                                }
                            };
                        }
                    }
            );
            labelAssetsCount = (TextView) findViewById(R.id.labelAssetsField);
            labelAssetsCount.setText("0");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            labelAssetsCount.setText(values[0]);
        }

        @Override
        protected String doInBackground(String... param) {
            String lastSyncTimeParam = param[0];
            int maxItemsInSingleCall = Integer.parseInt(param[1]);
            // Replaces the shared assets list; the sync click later inserts whatever this fetch
            // has filled in.
            assetsList = new AssetsList();
            return assetsList.fetchAssets(this, SyncActivity.this, progressUpdater,
                                          lastSyncTimeParam, maxItemsInSingleCall);
        }

        @Override
        protected void onPostExecute(String result) {
            handleGetAssetsResponse(result);
        }
    }

    //--------------------------------------------------------------------------------------------
    // Name   : FetchJobsTask (Async)
    // Desc   : AsyncTask Sub class to fetch Jobs from Talrero
    //--------------------------------------------------------------------------------------------
    class FetchJobsTask extends AsyncTask<String ,String, String> {
        /**
         * Follows the same pattern as FetchAssetTypesTask for jobs; the count goes to the fetched
         * jobs label.
         */
        TextView            labelJobsCount;
        Handler             progressUpdater;

        @Override
        protected void onPreExecute() {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            progressUpdater = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.obj.toString().compareTo("") != 0) {
                                        publishProgress(String.valueOf((Integer) msg.obj));
                                    }
                                }
                            };
                        }
                    }
            );
            labelJobsCount = (TextView) findViewById(R.id.labelJobsField);
            labelJobsCount.setText("0");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            labelJobsCount.setText(values[0]);
        }

        @Override
        protected String doInBackground(String... param) {
            String lastSyncTimeParam = param[0];
            int maxItemsInSingleCall = Integer.parseInt(param[1]);
            // Replaces the shared jobs list that handleJobsUpdateCount later writes to the
            // checklist source.
            jobsList = new JobsList();
            return jobsList.fetchJobs(this, SyncActivity.this, progressUpdater,
                                      lastSyncTimeParam, maxItemsInSingleCall);
        }

        @Override
        protected void onPostExecute(String result) {
            handleGetJobsResponse(result);
        }
    }

    //--------------------------------------------------------------------------------------------
    // Name   : FetchUsersTask (Async)
    // Desc   : AsyncTask Sub class to fetch Users from Talrero
    //--------------------------------------------------------------------------------------------
    class FetchUsersTask extends AsyncTask<String ,String, String> {
        /**
         * Follows the same pattern as FetchAssetTypesTask for users.
         */
        TextView            labelUsersCount;
        Handler             progressUpdater;

        @Override
        protected void onPreExecute() {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            progressUpdater = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.obj.toString().compareTo("") != 0) {
                                        publishProgress(String.valueOf((Integer) msg.obj));
                                    }
                                }
                            };
                        }
                    }
            );
            labelUsersCount = (TextView) findViewById(R.id.labelUsersField);
            labelUsersCount.setText("0");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            labelUsersCount.setText(values[0]);
        }

        @Override
        protected String doInBackground(String... param) {

            String lastSyncTimeParam = param[0];
            int maxItemsInSingleCall = Integer.parseInt(param[1]);
            usersList = new UsersList();
            return usersList.fetchUsers(this, SyncActivity.this, progressUpdater,
                    lastSyncTimeParam, maxItemsInSingleCall);
        }

        @Override
        protected void onPostExecute(String result) {
            handleGetUsersResponse(result);
        }
    }

    //--------------------------------------------------------------------------------------------
    // Name   : FetchLookUpsTask (Async)
    // Desc   : AsyncTask Sub class to fetch LookUps from Talrero
    //--------------------------------------------------------------------------------------------
    class FetchLookUpsTask extends AsyncTask<String ,String, String> {
        /**
         * Last fetch task of the chain; its success is the only path that enables the sync button.
         */
        TextView            labelLookUpsCount;
        Handler             progressUpdater;

        @Override
        protected void onPreExecute() {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            progressUpdater = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.obj.toString().compareTo("") != 0) {
                                        publishProgress(String.valueOf((Integer) msg.obj));
                                    }
                                }
                            };
                        }
                    }
            );
            labelLookUpsCount = (TextView) findViewById(R.id.labelLookUpsField);
            labelLookUpsCount.setText("0");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            labelLookUpsCount.setText(values[0]);
        }

        @Override
        protected String doInBackground(String... param) {

            String lastSyncTimeParam = param[0];
            int maxItemsInSingleCall = Integer.parseInt(param[1]);
            // Replaces the shared lookup values list inserted later by handleLookUpsUpdateCount.
            lookUpsList = new MaintenanceLookUpValueList();
            return lookUpsList.fetchLookUps(this, SyncActivity.this, progressUpdater,
                    lastSyncTimeParam, maxItemsInSingleCall);
        }

        @Override
        protected void onPostExecute(String result) {
            handleGetLookUpsResponse(result);
        }
    }

    //--------------------------------------------------------------------------------------------
    // Name   : ProcessJobsTask
    // Desc   : AsyncTask Sub class to PUSH updated Jobs data to Talrero
    // Inputs :
    //        : 1 String parameter contains ImagePath
    //        : 2 String parameter contains LoginId
    //--------------------------------------------------------------------------------------------
    private class ProcessJobsTask extends AsyncTask<String ,String, String> {
        /**
         * Here the count goes to the pushed jobs label, not the fetched jobs label used by
         * FetchJobsTask.
         */
        TextView            labelJobsCount;
        Handler             progressUpdater;

        @Override
        protected void onPreExecute() {
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            progressUpdater = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    if (msg.obj.toString().compareTo("") != 0) {
                                        publishProgress(String.valueOf((Integer) msg.obj));
                                    }
                                }
                            };
                        }
                    }
            );
            // Reset to 0 so the count of transmitted jobs starts fresh on each push.
            labelJobsCount =
                    (TextView) findViewById(R.id.labelJobsListUpdateField);
            labelJobsCount.setText("0");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            labelJobsCount.setText(values[0]);
        }

        @Override
        protected String doInBackground(String... param) {

            // Defaults to "OK", so a null local job list is reported as a successful sync and
            // still updates the stored sync time.
            String statusMessage = "OK";
            String dirPath = param[0];
            String loginId = param[1];
            // completedJobsList was read on the UI thread before this task started, so the
            // background thread only reads it here.
            if (completedJobsList != null){
                statusMessage = completedJobsList.transmitAllJobs(this, SyncActivity.this,
                                                             progressUpdater,
                                                             checkListDetailDataSource,
                                                             dirPath, loginId);
            }
            // The returned text may be "OK" followed by failed image ids; handleJobsSyncResponse
            // splits it.
            return statusMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, which lets the handler update views and show dialogs
            // directly.
            handleJobsSyncResponse(result);
        }
    }


}
