/*
 * Serves as the main menu after login. The activity itself is the click listener for every button,
 * and onClick starts the sync, task detail, maintenance request or purge activity based on the
 * clicked view's id. The purge button is made visible and given a listener only when preference
 * slot 6 holds "Y". Pressing back shows a dialog instead of leaving.
 */
package com.talrero.maintenancehandheldapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;

public class MaintenanceMainActivity extends FoundationActivity implements View.OnClickListener {
    /**
     * Used only in onCreate, to read slot 6.
     */
    PreferencesHandler preferencesHandler;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintenancemainscreen);
        try {
            preferencesHandler = new PreferencesHandler(this);
            Button syncButton = (Button) findViewById(R.id.goToSyncScreen);
            // All buttons share this one listener, and onClick tells them apart by view id.
            syncButton.setOnClickListener(this);
            Button taskButton = (Button) findViewById(R.id.goToTaskDetail);
            taskButton.setOnClickListener(this);
            Button reportButton = (Button)findViewById(R.id.goToMaintenanceRequestScreen);
            reportButton.setOnClickListener(this);
            // The purge screen is offered only when the stored flag is "Y"
            if(preferencesHandler.getSharedPreferenceValue(6).compareTo("Y")==0)
            {
                // When the flag is not "Y", the purge button keeps its layout visibility and gets
                // no listener, so its case in onClick is never reached.
                Button purgeButton = (Button)findViewById(R.id.goToPurgeScreen);
                purgeButton.setVisibility(View.VISIBLE);
                purgeButton.setOnClickListener(this);
            }
        }
        catch (Exception e)
        {
            // Any failure while setting up lands here. This includes a null value in slot 6, which
            // makes compareTo throw; any button wired before the failure still works.
            TalreroAlertDialog saveFailedAlert = new TalreroAlertDialog(this,getResources().getString(R.string.savePrefsCaption),getResources().getString(R.string.saveLastOperationFailedMessage)+e.getMessage());
            saveFailedAlert.show();
        }

    }
    @Override
    public void onClick(View clickedButton) {
        // Each case starts one activity and breaks, and an unknown id does nothing.
        switch (clickedButton.getId()) {
            case R.id.goToSyncScreen:
            {
                Intent intent = new Intent(MaintenanceMainActivity.this, SyncActivity.class);
                MaintenanceMainActivity.this.startActivity(intent);
            }
            break;
            case R.id.goToTaskDetail:
            {
                Intent intent = new Intent(MaintenanceMainActivity.this, TaskDetailActivity.class);
                MaintenanceMainActivity.this.startActivity(intent);
            }
            break;
            case R.id.goToMaintenanceRequestScreen:
            {
                Intent intent = new Intent(MaintenanceMainActivity.this,MaintenanceRequestsActivity.class);
                MaintenanceMainActivity.this.startActivity(intent);
            }
                break;
            case R.id.goToPurgeScreen:
            {
                Intent intent = new Intent(MaintenanceMainActivity.this,PurgeActivity.class);
                MaintenanceMainActivity.this.startActivity(intent);
            }
                break;

        }

    }
    @Override
    public void onBackPressed() {
       // super.onBackPressed is not called, so back shows this dialog and does not return to the
       // login screen.
       TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(MaintenanceMainActivity.this,getResources().getString(R.string.BackButtonCaption),getResources().getString(R.string.BackButtonMessage));
 	   backButtonDBox.show();
    }
}
