/*
 * Logs the current user out as soon as the screen opens. It reads the stored login id and the
 * device MAC address, and a background task sends them to the PerformLogout web service. The task
 * returns a result string, which onPostExecute hands to handleLogoutResponse on the UI thread.
 * Only the exact string "Valid" clears the stored session slots; any other string is shown as the
 * status line. Pressing back shows a dialog instead of leaving the screen.
 */
package com.talrero.maintenancehandheldapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.user.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

public class LogOutActivity extends FoundationActivity{
	/**
	 * All three are built in onCreate before the task starts, so prefHandler is already set when
	 * handleLogoutResponse runs.
	 */
	User loggedInUser;
	PreferencesHandler prefHandler;
	DeviceEnvironment deviceEnvironment;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        setContentView(R.layout.logoutscreen);
        boolean logOut = false;
        try
        {
           loggedInUser = new User(context);
           prefHandler = new PreferencesHandler(context);
           deviceEnvironment = new DeviceEnvironment(this);
           logOut = true;
           if(logOut == true)
           {
               // Preference slot 0 holds the value sent to the server as loginId;
               // handleLogoutResponse blanks this same slot after a successful logout.
               String loginId = prefHandler.getSharedPreferenceValue(0); 
               String tabletMac = deviceEnvironment.getMacId();
               LogoutAsynkTask logoutAsynkTask = new LogoutAsynkTask();
               // The order matters: doInBackground reads index 0 as the login id and index 1 as
               // the MAC address.
               logoutAsynkTask.execute(new String[] { loginId ,tabletMac});

           }
        }
        catch (Exception e)
        {
           // If any setup step throws, this dialog is shown and no logout task is started, so the
           // status line is never updated.
           TalreroAlertDialog logoutFailedAlertDBox = new TalreroAlertDialog(LogOutActivity.this,getResources().getString(R.string.LogoutProcessCaption),"Exception : "+e.getMessage());
           logoutFailedAlertDBox.show();
        }
    }
    
    /**
     * Runs on the UI thread after the task finishes. A failed server call arrives as "Exception :"
     * plus the server's Message and is shown as it stands.
     */
    public void handleLogoutResponse(String response)
    {
    	TextView statusText =(TextView) findViewById(R.id.logoutStatusLine1);
    	if(response.compareTo("Valid")==0)
    	{
    		// Clear the stored session values
    		try
    	    {
    			// Blanks slots 0, 6 and 1: the login id read above, the flag the main screen
    			// checks for "Y" and the slot LoginActivity writes the last operation time into.
    			prefHandler.saveSharedPrefProperty(0,"");
    			prefHandler.saveSharedPrefProperty(6, "");
    			prefHandler.saveSharedPrefProperty(1,""); 
    	    }
    	    catch(Exception ex)
    	    {

    		TalreroAlertDialog logoutScreenDBox = new TalreroAlertDialog(LogOutActivity.this,getResources().getString(R.string.LogoutProcessCaption),getResources().getString(R.string.LogoutProcessMsg)+ex.getMessage());
    		logoutScreenDBox.show();

    	    }
    		// This runs after the try/catch, so the status text is set whether or not clearing the
    		// preferences succeeded.
    		statusText.setText("Successfully logged out");
    	}
    	else
    	{
    		statusText.setText(response);
    	}
    }
    
    @Override
    public void onBackPressed() {
       // super.onBackPressed is not called, so back only shows this dialog and does not finish the
       // activity.
       TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(LogOutActivity.this,getResources().getString(R.string.BackButtonCaption),getResources().getString(R.string.BackButtonMessage));
 	   backButtonDBox.show();
    }

    /**
     * The task is an inner class so it can call the activity's getResources and
     * handleLogoutResponse.
     */
    class LogoutAsynkTask extends AsyncTask<String,String,String>
    {
        @Override
        protected String doInBackground(String... params) {
            // "Valid" stays only when the server answers Status "OK"; then the session is cleared.
            String serverResponse = "Valid";
            String loginId = params[0];
            String tabletMac = params[1];
            try {
                // When there is no network, the server is not called and the returned message is
                // not "Valid", so the stored session is kept.
                if(Utilities.isNetworkAvailable(LogOutActivity.this))
                {
                    ArrayList<NameValuePair> performLogoutParams = new ArrayList<NameValuePair>();
                    performLogoutParams.add(new BasicNameValuePair("loginId",loginId));
                    performLogoutParams.add(new BasicNameValuePair("macAddress",tabletMac));
                    SoapObject logoutResult = ServerCallHandler.performServerWSCall(new Server(LogOutActivity.this), "PerformLogout",
                                                                     "http://vendor.example/PerformLogout", performLogoutParams);
                    // A non-OK Status becomes an exception carrying the server's Message text,
                    // which the catch below turns into the returned string.
                    if (logoutResult.getPropertyAsString("Status").compareTo("OK") != 0)
                        throw new Exception(logoutResult.getPropertyAsString("Message"));
                }
                else
                {
                    serverResponse = getResources().getString(R.string.networkUnavailableMsg);
                }
            }
            catch (Exception e)
            {
                serverResponse = "Exception :"+e.getMessage();

            }

            return serverResponse;
        }

        @Override
        public void onPostExecute(String response) {
            handleLogoutResponse(response);
        }
    }
}
