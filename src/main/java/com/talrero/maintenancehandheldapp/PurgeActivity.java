/*
 * Lets the user delete local data in three scopes: closed job details, assets, or everything.
 * onCreate opens five data sources and fetches the id of the closed lookup value, which the job
 * and asset purges need; if that setup fails, all three buttons are disabled and an alert is
 * shown. Each button handler shows a confirmation dialog. Its Ok action disables the buttons, runs
 * the matching purge method, and re-enables them with the returned status text. Each purge method
 * reopens any data source it uses that is closed and closes it again before returning, so purges
 * can run one after another; onDestroy closes all five.
 */
package com.talrero.maintenancehandheldapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrero.asset.loadvalue.AssetDataSource;
import com.talrero.assettype.loadvalue.AssetTypeDataSource;
import com.talrero.checklistdetail.loadvalue.CheckListDetailDataSource;
import com.talrero.lookups.loadvalue.LookUpDataSource;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.users.loadvalue.UserDataSource;

public class PurgeActivity extends FoundationActivity {

    /**
     * Scope codes passed to showWarningDialogBox. Its switch matches them by the literal values 0,
     * 1 and 2, so changing a value here means changing the matching case there too.
     */
    public static int PURGE_JOB_DETAILS = 0; //Purges closed Job Details
    public static int PURGE_ASSETS = 1; //Purges the asset table
    public static int PURGE_ALL = 2; //Purges All Local Datas

    /**
     * Id of the closed lookup value, fetched once in onCreate. It stays -1 when that fetch fails,
     * and purgeJobs and purgeAssets then refuse to run.
     */
    private int closedLookUpValueId = -1;

    private CheckListDetailDataSource checkListDetailDataSource = null;
    private AssetDataSource assetDataSource = null;
    private AssetTypeDataSource assetTypeDataSource = null;
    private LookUpDataSource lookUpDataSource = null;
    private UserDataSource userDataSource = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purgescreen);

        // The outer catch handles every other exception, including the wrapped lookup failure
        // thrown below. Only the inner SQLException path closes the data sources; on any other
        // failure they stay open until onDestroy.
        try {
            try {

                checkListDetailDataSource = new CheckListDetailDataSource(this);
                checkListDetailDataSource.open();

                assetDataSource = new AssetDataSource(this);
                assetDataSource.open();

                assetTypeDataSource = new AssetTypeDataSource(this);
                assetTypeDataSource.open();

                lookUpDataSource = new LookUpDataSource(this);
                lookUpDataSource.open();

                userDataSource = new UserDataSource(this);
                userDataSource.open();


                // Wraps any failure of the lookup so the alert shows the string resource prefix
                // followed by the cause; in that case closedLookUpValueId is never assigned and
                // keeps -1.
                try {
                    if (!lookUpDataSource.isDatabaseOpen()) {
                        lookUpDataSource.open();
                    }
                    closedLookUpValueId = lookUpDataSource.fetchLookUpId(LookUpDataSource.LOOKUP_VALUE_CLOSED);

                } catch (Exception ex) {
                    throw new Exception(getString(R.string.serviceReqLUIdFetchFailedMessage) + ex.getMessage());
                }


            } catch (SQLException ex) {
                // Clears the status line and disables all three purge buttons before the database
                // error alert is shown.
                purgeButtonStatus("", false);
                TalreroAlertDialog DBErrorAlertDBox = new TalreroAlertDialog(PurgeActivity.this, getResources().getString(R.string.DBErrorCaption), "" + ex.getMessage());
                DBErrorAlertDBox.show();
                // The null checks are needed because the exception may be thrown before the later
                // data sources were created.
                if (checkListDetailDataSource != null) {
                    checkListDetailDataSource.close();
                }
                if (assetDataSource != null) {
                    assetDataSource.close();
                }
                if (assetTypeDataSource != null) {
                    assetTypeDataSource.close();
                }
                if (lookUpDataSource != null) {
                    lookUpDataSource.close();
                }
                if (userDataSource != null) {
                    userDataSource.close();
                }
            }
        } catch (Exception ex) {
            purgeButtonStatus("", false);
            TalreroAlertDialog screenLoadFailedAlert = new TalreroAlertDialog(PurgeActivity.this, getResources().getString(R.string.screenLoadFailedCaption), "" + ex.getMessage());
            screenLoadFailedAlert.show();
        }
    }


    /**
     * Click handler that only asks for confirmation; the purge itself runs from the dialog's Ok
     * button.
     */
    public void handlePurgeJobDetails(View view) {

        String title = getString(R.string.warningCaption);
        String msg = getString(R.string.jobPurgeConfirmationMessage);

        showWarningDialogBox(title, msg, PURGE_JOB_DETAILS);
    }

    public void handlePurgeAssets(View view) {

        String title = getString(R.string.warningCaption);
        String msg = getString(R.string.assetsPurgeConfirmationMessage);

        showWarningDialogBox(title, msg, PURGE_ASSETS);
    }

    public void handlePurgeAll(View view) {

        String title = getString(R.string.warningCaption);
        String msg = getString(R.string.purgeAllConfirmationMessage);
        showWarningDialogBox(title, msg, PURGE_ALL);
    }

    /**
     * Sets the status text and enables or disables all three purge buttons together. It is called
     * with false before a purge and with true after one.
     */
    public void purgeButtonStatus(String message, boolean status) {

        updateStatus(message);

        ((Button) findViewById(R.id.purgeJobDetails)).setEnabled(status);

        ((Button) findViewById(R.id.purgeAssets)).setEnabled(status);

        ((Button) findViewById(R.id.purgeAll)).setEnabled(status);

    }


    /**
     * Every status update also restyles the view as bold red 15sp text, so that style stays even
     * when the text is set to empty.
     */
    private void updateStatus(String message) {
        TextView statusView = ((TextView) findViewById(R.id.statusMsg));
        statusView.setText(message);
        statusView.setTextColor(Color.RED);
        statusView.setTypeface(null, Typeface.BOLD);
        statusView.setTextSize(15F);

    }

    /**
     * Builds a two-button confirmation dialog. Cancel has no listener, so it only dismisses the
     * dialog and nothing is purged.
     */
    private void showWarningDialogBox(String titleToShow, String messageToBeShown, final int fnToCall) {
        getApplicationContext();
        final AlertDialog.Builder purgeWarningDialog = new AlertDialog.Builder(this);
        purgeWarningDialog.setTitle(titleToShow);
        purgeWarningDialog.setMessage(messageToBeShown);

        purgeWarningDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {

                            String msg;

                            // The chosen purge runs synchronously inside this click on the UI
                            // thread, between the disabling and the re-enabling purgeButtonStatus
                            // calls.
                            switch (fnToCall) {

                                case 0:
                                    purgeButtonStatus(getString(R.string.pleaseWaitPurgeProcessMessage), false);
                                    msg = purgeJobs();
                                    // A success string such as "Success : 12 Jobs in Job table
                                    // purged." splits at the colon into "Success " and " 12 Jobs
                                    // in Job table purged.", and only the second part is shown.
                                    // Failure strings are shown whole.
                                    purgeButtonStatus(msg.contains("Success") ? msg.split(":")[1] : msg, true);

                                    break;

                                case 1:
                                    purgeButtonStatus(getString(R.string.pleaseWaitPurgeProcessMessage), false);
                                    msg = purgeAssets();
                                    purgeButtonStatus(msg.contains("Success") ? msg.split(":")[1] : msg, true);
                                    break;

                                case 2:
                                    purgeButtonStatus(getString(R.string.pleaseWaitPurgeProcessMessage), false);
                                    // purgeAll builds its report without a "Success :" prefix, so
                                    // its multi-line text normally passes through unchanged.
                                    msg = purgeAll();
                                    purgeButtonStatus(msg.contains("Success") ? msg.split(":")[1] : msg, true);

                                    break;
                                // Reached only for a scope code other than 0, 1 or 2. The buttons
                                // keep their state because purgeButtonStatus is not called.
                                default:
                                    updateStatus("");
                                    TalreroAlertDialog fnNotSetAlertDBox = new TalreroAlertDialog(PurgeActivity.this, getResources().getString(R.string.warningCaption), getString(R.string.purgeFunctionNotDefinedMessage));
                                    fnNotSetAlertDBox.show();
                                    break;

                            }

                        } catch (Exception ex) {
                            // Clears only the status text; the purge buttons keep whatever state
                            // they had when the exception was thrown.
                            updateStatus("");
                            TalreroAlertDialog purgeFailedAlertDBox = new TalreroAlertDialog(PurgeActivity.this, getString(R.string.purgeFailedCaption), "Exception: " + ex.getMessage());
                            purgeFailedAlertDBox.show();

                        }
                    }
                });

        purgeWarningDialog.setNegativeButton("Cancel",
                null);

        purgeWarningDialog.show();
    }


    /**
     * Deletes the assets tied to the closed lookup id and returns a status string. Exceptions
     * inside the try become a "Failed : ..." string rather than propagating.
     */
    private String purgeAssets() {

        String status = "";

        try {


            if (closedLookUpValueId == -1) {
                //Close LookUp Value Id must be known to purge
                throw new Exception(getString(R.string.closeStatusLUIdNotPresentCannotPurgeAssets));
            }


            if (!assetDataSource.isDatabaseOpen()) {
                assetDataSource.open();
            }

            // A count of -1 means failure and a count of 0 or more means success. Any other
            // negative value leaves status empty.
            int purgeCount = assetDataSource.purgeAssets(closedLookUpValueId);

            if (purgeCount == -1) {
                //Check for purge count equal to -1
                status = getString(R.string.assetTablePurgeFailedMessage);
            } else if (purgeCount >= 0) {
                //Check for purge count greater than or equal to 0
                status = "Success : " + purgeCount + " Assets in Assets table purged.";
            }


        } catch (Exception e) {

            status = "Failed : " + e.getMessage();

            // Returning from the catch still runs the finally block, so the data source is closed
            // on both paths.
            return status;

        } finally {

            // The data source is closed after each run, and the isDatabaseOpen check above reopens
            // it the next time.
            assetDataSource.close();
        }

        return status;
    }

    /**
     * Purges five tables in turn, each in its own try, so a table's own data-source exception is
     * appended to the report and the next table is still purged. The result has one line per
     * table, for example "3 Asset Types Purged \n10 Assets Purged \n...". Any other exception
     * jumps to the outer catch, which appends "Failed: ..." after the lines already built and
     * skips the remaining tables.
     */
    private String purgeAll() {

        String status = "";

        try {

            // All five sources are reopened if closed, because an earlier purge or onCreate's
            // error path may have closed them.
            if (!assetTypeDataSource.isDatabaseOpen()) {
                assetTypeDataSource.open();
            }
            if (!assetDataSource.isDatabaseOpen()) {
                assetDataSource.open();
            }
            if (!lookUpDataSource.isDatabaseOpen()) {
                lookUpDataSource.open();
            }
            if (!userDataSource.isDatabaseOpen()) {
                userDataSource.open();
            }
            if (!checkListDetailDataSource.isDatabaseOpen()) {
                checkListDetailDataSource.open();
            }


            try {
                int assetTypesPurgeCount = assetTypeDataSource.purgeAllAssetTypes();
                status += assetTypesPurgeCount + " Asset Types Purged ";

            } catch (AssetTypeDataSource.AssetTypeDSException ex) {

                status += getString(R.string.assetTypesPurgeFailedMessage) + ex.getMessage();

            }

            status += "\n";

            try {

                int assetsPurgeCount = assetDataSource.purgeAllAssets();
                status += assetsPurgeCount + " Assets Purged ";

            } catch (AssetDataSource.AssetDSException ex) {

                status += getString(R.string.assetsPurgeFailedMessage) + ex.getMessage();
            }

            status += "\n";

            try {

                int lookupsPurgeCount = lookUpDataSource.purgeAllLookUps();
                status += lookupsPurgeCount + " LookUps Purged ";


            } catch (LookUpDataSource.LookUpDSException ex) {

                status += getString(R.string.lookUpsPurgeFailedMessage) + ex.getMessage();

            }

            status += "\n";

            try {

                int usersPurgeCount = userDataSource.purgeAllUsers();
                status += usersPurgeCount + " Users Purged ";

            } catch (UserDataSource.UserDSException ex) {

                status += getString(R.string.usersPurgeFailedMessage) + ex.getMessage();

            }

            status += "\n";

            try {

                int jobsPurgeCount = checkListDetailDataSource.purgeAllJobs();
                status += jobsPurgeCount + " Jobs Purged ";

            } catch (CheckListDetailDataSource.CheckListDSException ex) {

                status += getString(R.string.jobsPurgeFailedMessage) + ex.getMessage();

            }

        } catch (Exception e) {

            status += "Failed: " + e.getMessage();

            return status;

        } finally {

            // These null checks mirror onCreate's. Each source is closed whether the purge
            // completed or failed.
            if (checkListDetailDataSource != null) {
                checkListDetailDataSource.close();
            }
            if (assetDataSource != null) {
                assetDataSource.close();
            }
            if (assetTypeDataSource != null) {
                assetTypeDataSource.close();
            }
            if (lookUpDataSource != null) {
                lookUpDataSource.close();
            }
            if (userDataSource != null) {
                userDataSource.close();
            }
        }

        return status;
    }

    /**
     * Follows the same steps as purgeAssets, using the job data source and the closed lookup id. A
     * count of -1 from purgeJobs means failure.
     */
    private String purgeJobs() {

        String status = "";

        try {

            if (closedLookUpValueId == -1) {
                //Close LookUp Value Id must be known to purge
                throw new Exception(getString(R.string.closeStatusLUIdNotPresentCannotPurgeJobs));
            }

            if (!checkListDetailDataSource.isDatabaseOpen()) {
                checkListDetailDataSource.open();
            }

            int purgeCount = checkListDetailDataSource.purgeJobs(closedLookUpValueId);

            if (purgeCount == -1) {
                //Check for purge count equal to -1
                status = getString(R.string.jobsTablePurgeFailed);
            } else if (purgeCount >= 0) {
                //Check for purge count greater than or equal to 0
                status = "Success : " + purgeCount + " Jobs in Job table purged.";
            }


        } catch (Exception e) {
            status = "Failed: " + e.getMessage();
            return status;
        } finally {
            // This is the only data source this purge opened, so it is the only one closed here.
            checkListDetailDataSource.close();
        }

        return status;
    }

    @Override
    protected void onDestroy() {
        // The data sources opened in onCreate are released with the screen; all five exist once
        // the last one does, and closing one again does no harm.
        if (userDataSource != null) {
            checkListDetailDataSource.close();
            assetDataSource.close();
            assetTypeDataSource.close();
            lookUpDataSource.close();
            userDataSource.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_purge, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
