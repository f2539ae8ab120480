/*
 * Runs the launch screen of the handheld app. It shows network details, checks the saved server
 * address, then runs a chain of background checks before opening the login screen. The chain goes
 * server check, then APK update check, then splash image check, each as an AsyncTask whose
 * onPostExecute calls the next handler on the UI thread. If the server check fails, the user can
 * start a scan that counts the last byte of the server address down from 255 and retries each
 * candidate. The shared fields ipAddressOfServer, currentIPAddrLastByte, wideOpenSearch, apkUrl
 * and updatableVersionCode carry state between these steps.
 */
package com.talrero.maintenancehandheldapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PointOfSale;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;
import com.talrero.parafaithhlibrary.user.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.serialization.SoapObject;

public class LaunchActivity extends FoundationActivity {
	
    /**
     * Starts as the address stored in preference 2. It serves as the prefix for scanned addresses,
     * and the background check replaces it with any server that answers "OK".
     */
    private String ipAddressOfServer;
	/**
	 * Holds the next last byte to try. searchNextIP uses it and then decrements it, and the scan
	 * stops once it reaches 0, so the bytes 255 down to 1 are tried, 255 addresses in all.
	 */
	private int currentIPAddrLastByte = 255;
	DeviceEnvironment devEnvironment;
	PreferencesHandler prefHandler;
	TextView statusTextField;
	User loggedInUser;
	PointOfSale posDevice;
	/**
	 * True only between handleStartScan and handleLaunchScreenStop. It decides whether a failed
	 * server check moves on to the next address.
	 */
	private boolean wideOpenSearch = false;
	String apkUrl;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off persistent HTTP connections for the platform HTTP client, so every web service
		// call opens a fresh connection.
		System.setProperty("http.keepAlive", "false");		
		Context context = getApplicationContext();
		setContentView(R.layout.launchscreen);
		prefHandler = new PreferencesHandler(context);
		// A locale failure is swallowed so the screen still loads. parseBoolean yields false for
		// anything except "true", ignoring case.
		try
		{
			Utilities.setAppLocale(context, Boolean.parseBoolean(prefHandler.getSharedPreferenceValue(65)));
		}
		catch(Exception ex)
		{
		}
		TextView textFieldsOnScreen = (TextView)findViewById(R.id.statusLine2);

		try
		{
				devEnvironment = new DeviceEnvironment(context);
				textFieldsOnScreen.setText("Network: " + devEnvironment.getSSID() + " Status: " + devEnvironment.networkUserReadableStatus());
				
				textFieldsOnScreen = (TextView)findViewById(R.id.statusLine3);
				textFieldsOnScreen.setText("IP Addr: " + devEnvironment.getIpAddress());
				
				textFieldsOnScreen = (TextView)findViewById(R.id.statusLine4);
				textFieldsOnScreen.setText("Mac Id: " + devEnvironment.getMacId());
				
				textFieldsOnScreen = (TextView)findViewById(R.id.statusLine5);
				
				// Every button starts disabled. With no stored server address they stay that way
				// and no check starts.
				setButtonStatus(false, false, false);

				ipAddressOfServer = prefHandler.getSharedPreferenceValue(2);
				if (ipAddressOfServer.compareTo("") == 0)
				{
					textFieldsOnScreen.setText("Server IP: Not available");
				}
				else
				{
					textFieldsOnScreen.setText("Server IP: " + ipAddressOfServer);
					statusTextField = (TextView)findViewById(R.id.statusLine6);
					statusTextField.setText(getResources().getString(R.string.LaunchServerCheckMsg));
					
					// Only login is enabled once a stored address exists. The scan buttons are
					// enabled only after a server check fails.
					setButtonStatus(true, false, false);
					
					validateAPK();
				}		
		}
		catch(Exception ex)
		{
			textFieldsOnScreen.setText(ex.getMessage());
		}
		
	}
	
	/**
	 * Clears or honours a pending-update flag (preference 88) set earlier by
	 * handleApkUpdateChecker. Preferences 89 and 90 hold the flag date and the version installed
	 * at the time.
	 */
	private void validateAPK() throws PreferencesHandler.SavePreferencesException, PackageManager.NameNotFoundException
	{
		try 
			{
				//Check if an APK update was flagged earlier
				if (prefHandler.getSharedPreferenceValue(88).compareTo("Y") == 0)
				{
					//APK version stored when the update was flagged
					int apkVersionDuringUpdateRelease = Integer.parseInt(prefHandler.getSharedPreferenceValue(90));
					// versionCode of the installed package, compared with the version recorded
					// when the flag was set.
					int currentApkVersion = LaunchActivity.this.getPackageManager().getPackageInfo(LaunchActivity.this.getPackageName(), 0).versionCode;
					
					// Example: flagged while version 5 was installed. Now running 6 clears
					// preferences 88–90; still running 5 shows the download button.
					if (apkVersionDuringUpdateRelease < currentApkVersion)
					{
						//APK has been updated since, remove flag
						prefHandler.saveSharedPrefProperty(88, "N");
						prefHandler.saveSharedPrefProperty(89, "");
						prefHandler.saveSharedPrefProperty(90, "");
					}
					else
					{
						//Update still pending, display download update button
						((Button)findViewById(R.id.updateApplicationIndicator)).setVisibility(View.VISIBLE);
					}
				}
			} 
		catch (Exception e) 
			{
			TalreroAlertDialog apkValidationFailedAlert = new TalreroAlertDialog(LaunchActivity.this, "APK Validation - Failed", "Exception " + e.getMessage());
			apkValidationFailedAlert.show();
			}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.launch, menu);
		return true;
	}
	
	/**
	 * Arguments map in order to the login, start-scan and stop buttons.
	 */
	private void setButtonStatus(boolean loginButton, boolean startScanButton, boolean stopScanButton)
	{
		Button launchScreenButton = (Button)findViewById(R.id.launchLoginPage);
		launchScreenButton.setEnabled(loginButton);
		
		launchScreenButton = (Button)findViewById(R.id.startScan);
		launchScreenButton.setEnabled(startScanButton);
		
		launchScreenButton = (Button)findViewById(R.id.stop);
		launchScreenButton.setEnabled(stopScanButton);
	}
	@SuppressLint("NewApi")
	public void handleLogin(View currentView)
	{
		playButtonSound();
		//Verify if logged in user still has a valid session
		loggedInUser = new User(this.getApplicationContext());
		// A still-valid session skips every check and opens the main screen directly.
		if (loggedInUser.isLoginValid() == true)
		{
			Intent i = new Intent();
			i.setClassName("com.talrero.maintenancehandheldapp", "com.talrero.maintenancehandheldapp.MaintenanceMainActivity");
			startActivity(i);
		}
		else
		{
			statusTextField.setText("Server check initiated..");
			ServerValidityChecker serverCheck = new ServerValidityChecker();
			// On API 11 and later, plain execute runs tasks one after another, so the thread pool
			// executor is used. Older versions already run execute in parallel.
			if(Build.VERSION.SDK_INT < 11) { 
				serverCheck.execute();
			    
			}
			else
			{
				serverCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	public void handleStartScan(View currentView)
	{
		playButtonSound();
		// Must be set before the first check so that each failed result chains into the next
		// address.
		wideOpenSearch = true;
		setButtonStatus(false, false, true);
		// The first candidate uses the current counter, 255 on a fresh activity. A later start
		// resumes where a stopped scan left off, because the counter is not reset.
		searchNextIP();
		
		//Alert Dialogue Box - Scan Started
		TalreroAlertDialog ipCheckDBox = new TalreroAlertDialog(this, getResources().getString(R.string.ServerScanCaption), getResources().getString(R.string.ServerScanStartMsg));
		ipCheckDBox.show();
	}
	
	public void handleLaunchScreenStop(View currentView)
	{
		playButtonSound();
		// A check already in flight still returns. With the flag false, its failure only
		// re-enables start scan instead of trying the next address.
		wideOpenSearch = false;
		setButtonStatus(false, true, false);
		
		//Alert Dialogue Box - Scan Stopped
		TalreroAlertDialog ipCheckDBox = new TalreroAlertDialog(this, getResources().getString(R.string.ServerScanCaption), getResources().getString(R.string.ServerScanStopMsg));
		ipCheckDBox.show();
	}
	@SuppressLint("NewApi")
	private void handleServerValidation(String resultOfServerValidation)
	{
		// The result is "OK", "Network Offline", "Ping failure" or a "Could not reach server"
		// message from ServerValidityChecker.
		statusTextField.setText("Server validation complete.." + resultOfServerValidation);
		if (resultOfServerValidation.compareTo("OK") == 0)
		{
			try 
			{
				// ipAddressOfServer may be a scanned address that the background task wrote, so a
				// successful scan replaces the stored address.
				prefHandler.saveSharedPrefProperty(2, ipAddressOfServer);
				statusTextField.setText("Server found, verifying the device..");
				// Device validation is passed "VALID" directly rather than a server verdict.
				handleDeviceValidation("VALID");
			} 
			catch (Exception Ex) {
				statusTextField.setText("Server error " + Ex.getMessage());
			}
		}
		else 
		{
			if (resultOfServerValidation.compareTo("Network Offline") == 0)
			{
				statusTextField.setText("Network is offline, proceeding to login screen");
				// Offline still proceeds to the APK check. If the network is still down, that
				// check shows its network-unavailable alert instead of moving on.
				handleDeviceValidation("VALID");
			}
			else
				//Ask user to start the scan
				if (wideOpenSearch == false)
				{
					setButtonStatus(false, true, false);
					statusTextField.setText("Please initate the scan.. " + resultOfServerValidation);
				}
				else
					//Continue Scan
					if (currentIPAddrLastByte != 0)
					{
						searchNextIP();
					}
					else
					{
						//All addresses checked, scan failed
						statusTextField.setText("Scan has failed, please check server ip");
						setButtonStatus(false, false, false);
					}
		}
	}
	
	@SuppressLint("NewApi")
	private void handleDeviceValidation(String resultOfDevValidation)
	{
		// Any value other than "VALID" does nothing, leaving the chain stopped.
		if (resultOfDevValidation.compareTo("VALID") == 0)
		{
			statusTextField.setText("Device validated, checking APK version");
			try
			{
				String apkName = "MaintenanceHandHeldApp";
				int currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
				ApkUpdateChecker apkUpdateChecker = new ApkUpdateChecker();
				// Arguments are app name, MAC, current version and "N", so handleApkUpdateChecker
				// prompts the user instead of downloading at once.
				apkUpdateChecker.execute(apkName, devEnvironment.getMacId(), String.valueOf(currentVersionCode), "N");
			}
			catch (Exception e)
			{
					TalreroAlertDialog apkValidationFailedAlert = new TalreroAlertDialog(LaunchActivity.this, "APK Validation - Failed", "Exception " + e.getMessage());
					apkValidationFailedAlert.show();
			}
		}
	}

	/**
	 * Third step of the chain. Its result arrives in handleSplashImageDetailsResponse, which opens
	 * login.
	 */
	private void validateSplashImage() 
	{
		try
		{
			statusTextField.setText("APK validated, Verifying Splash image");
			SplashImageChecker splashImageChecker = new SplashImageChecker();
			splashImageChecker.execute(devEnvironment.getMacId());
		}
		catch (Exception e)
		{
			TalreroAlertDialog splashImageCheckerFailedAlert = new TalreroAlertDialog(LaunchActivity.this, "Splash Image Verification - Failed", "Exception : " + e.getMessage());
			splashImageCheckerFailedAlert.show();
		}	
	}
	
	private void handleSplashImageDetailsResponse(SoapObject response) 
	{
		try
		{
			int propertyCount = response.getPropertyCount();
			String splashImageName = "";
			String splashImageModifiedDate = "";
			String downloadSplashImage = "N";
			
			//SOAPObject has only 2 children - siteImageFileName & siteImageFileNameModifiedDate
			if (propertyCount != 2)
				throw new Exception("Splash image invalid property count" + response.toString()); 
			
			// Each child holds a name at index 0 and a value at index 1. A value rendered as
			// "anyType{}" is treated as empty.
			for (int i = 0; i < propertyCount; i++)
			{
				SoapObject element = (SoapObject)response.getProperty(i);
				if (element.getPropertyAsString(0).compareTo("siteImageFileName") == 0)
				{
					if (element.getPropertyAsString(1).compareTo("anyType{}") == 0)
					{
						splashImageName = "";
					}
					else
					{
						splashImageName = element.getPropertyAsString(1);
					}
				}
				else
					if (element.getPropertyAsString(0).compareTo("siteImageFileNameModifiedDate") == 0)
					{
						if (element.getPropertyAsString(1).compareTo("anyType{}") == 0)
						{
							splashImageModifiedDate = "";
						}
						else
						{
							splashImageModifiedDate = element.getPropertyAsString(1);
						}
					}
			}
			
			//Compare modified date (on server) with the one on the tablet
			if (splashImageName.compareTo("") != 0)
			{
				if (prefHandler.getSharedPreferenceValue(92).compareTo("") == 0)
				{
					//tablet image not available, download from server
					downloadSplashImage = "Y";	
				}
				else
				{
					SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
					// Both dates must match dd-MM-yyyy HH:mm:ss, otherwise parse throws and the
					// alert replaces the move to login.
					Date imageModifiedDate = format.parse(splashImageModifiedDate);
					Date savedImageModifiedDate = format.parse(prefHandler.getSharedPreferenceValue(92));
					
					if (imageModifiedDate.after(savedImageModifiedDate))
					{
						downloadSplashImage = "Y";
					}
				}
			}
			
			prefHandler.saveSharedPrefProperty(91, splashImageName);
			// The date is blanked when there is no image, so a later named image finds preference
			// 92 empty and is downloaded.
			prefHandler.saveSharedPrefProperty(92, splashImageName.compareTo("") == 0?"":splashImageModifiedDate);
			prefHandler.saveSharedPrefProperty(93, downloadSplashImage);
			//All set, proceed to login
			proceedToLogin();
		}
		catch(Exception e)
		{
			TalreroAlertDialog splashImageDetailsParseAlert = new TalreroAlertDialog(LaunchActivity.this, "Splash Image Details - Parse", "Exception : " + e.getMessage());
			splashImageDetailsParseAlert.show();
		}	
	}
	
	/**
	 * Kept as a field so that dialog listeners running after this method returns still see the
	 * server's version and URL.
	 */
	String updatableVersionCode;
	private void handleApkUpdateChecker(String directUpdate, SoapObject response)
	{
		try
		{		
			int propertyCount = response.getPropertyCount();
			
			for (int i=0; i < propertyCount; i++)
			{
				SoapObject element = (SoapObject)response.getProperty(i);
				if ((element.getPropertyAsString(0).compareTo("VersionCode") == 0))
				{
					// Elements other than VersionCode and APKPath are ignored. A field missing
					// from the response keeps its value from an earlier call.
					updatableVersionCode = (element.getPropertyAsString(1).compareTo("anyType{}") == 0)?"":element.getPropertyAsString(1);
				}
				else
				if ((element.getPropertyAsString(0).compareTo("APKPath") == 0))
				{
					apkUrl = (element.getPropertyAsString(1).compareTo("anyType{}") == 0)?"":element.getPropertyAsString(1);
				}
			}
			
			// Empty version and URL together mean no update, and the chain goes on to the splash
			// check.
			if ((updatableVersionCode.compareTo("") == 0) && (apkUrl.compareTo("") == 0))
			{
				//No new update, proceed to splash image check
				validateSplashImage();

			}
			else
				if (directUpdate.compareTo("Y") == 0)
				{
					downloadUpdate(updatableVersionCode, apkUrl);
				}
				else
				{
					//Have to switch alert messages based on updatable version code and current tablet version code
					SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
					int currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
					// An offered version not above the installed one is ignored.
					if(Integer.parseInt(updatableVersionCode) > currentVersionCode)
					{
						// On first sight of an update, records the flag, today's date and the
						// installed version. This lets validateAPK clear the flag after an install
						// and lets later launches measure the grace period.
						if (prefHandler.getSharedPreferenceValue(88).compareTo("Y") != 0)
						{
							prefHandler.saveSharedPrefProperty(88, "Y");
							prefHandler.saveSharedPrefProperty(89, formatter.format(new Date()));
							prefHandler.saveSharedPrefProperty(90, String.valueOf(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode));
							TalreroAlertDialog updateAvailableAlert = new TalreroAlertDialog(this, "Update Available", "New Version of application is available");
						
							updateAvailableAlert.setPositiveButton("Download", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									downloadUpdate(updatableVersionCode, apkUrl);	
								}
							});
						
							updateAvailableAlert.setNegativeButton("Remind Later",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Remind Later continues the chain, so login is not blocked on
									// the day the update appears.
									validateSplashImage();
								}
							});
						
							updateAvailableAlert.show();
						}
						else
						{
							Calendar apkUpdateReleasedDate = Calendar.getInstance();
							apkUpdateReleasedDate.setTime(formatter.parse(prefHandler.getSharedPreferenceValue(89)));
							
							Calendar currentDate = Calendar.getInstance();
							// Formatting and reparsing drops the time, so both calendars sit at
							// midnight. Flagged today gives equal dates and continues; any later
							// day makes the update mandatory.
							currentDate.setTime(formatter.parse(formatter.format(new Date())));
							
							if (currentDate.after(apkUpdateReleasedDate))
							{
								TalreroAlertDialog mandatoryUpdateAlert = new TalreroAlertDialog(this, "APK Obsolete", "Please update");
							
								mandatoryUpdateAlert.setPositiveButton("Download", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										downloadUpdate(updatableVersionCode, apkUrl);	
									}
								});
								// The dialog cannot be dismissed and offers only Download, so the
								// chain stops here until the update runs.
								mandatoryUpdateAlert.setCancelable(false);
								mandatoryUpdateAlert.show();
							}
							else
							{
								validateSplashImage();
							}
						}
					}
					else
					{
						validateSplashImage();
					}
				}
		}
		catch(Exception e)
		{
			TalreroAlertDialog apkValidationFailedAlert = new TalreroAlertDialog(LaunchActivity.this, "APK Validation - Failed", "Exception : " + e.getMessage());
			apkValidationFailedAlert.show();
		}
	}
	
	/**
	 * UpdateAPKActivity receives the version and URL under these two extra keys.
	 */
	private void downloadUpdate(String versionCode, String url)
	{
		Intent intent = new Intent(this, UpdateAPKActivity.class);
		intent.putExtra("updatableAppVersionCode", versionCode);
		intent.putExtra("updatableAppUrl", url);
		startActivity(intent);
	}
	
	/**
	 * Button shown by validateAPK. It re-queries the server with "Y" so that the result downloads
	 * without a prompt.
	 */
	public void handleDownloadUpdatedApk(View currentView)
	{
		try
		{
			String apkName = "MaintenanceHandHeldApp";
			int currentVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			ApkUpdateChecker apkUpdateChecker = new ApkUpdateChecker();
			apkUpdateChecker.execute(apkName, devEnvironment.getMacId(), String.valueOf(currentVersionCode), "Y");
		}
		catch (Exception e)
		{
			TalreroAlertDialog apkValidationFailedAlert = new TalreroAlertDialog(LaunchActivity.this, "APK Validation - Failed", "Exception " + e.getMessage());
			apkValidationFailedAlert.show();
		}
	}
	
	/**
	 * Last step of the chain, reached only after the splash details are parsed and saved.
	 */
	private void proceedToLogin()
	{
		//Redirect to Login screen
		statusTextField.setText("Splash Image validated, proceed to login..");
		Intent i = new Intent();
		i.setClassName("com.talrero.maintenancehandheldapp", "com.talrero.maintenancehandheldapp.LoginActivity");
		startActivity(i);
	}

	private class ServerValidityChecker extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... param) {
			
			Server server;
			// Pinging is off, so the ping-failure branch below is never taken. The emulator check
			// sets the same value.
			boolean ipPingResult = true; //Pinging the server is disabled
			String statusMessage; 
		
			try
			{
	            if(Utilities.isNetworkAvailable(LaunchActivity.this))
	            {
	            	//Check if device is an emulator
	            	if ("sdk".equals(Build.PRODUCT))
	            		ipPingResult = true;

	            	// No argument (the login button) builds the server from the activity. A
	            	// scanned address builds it from that string.
	            	if (param.length == 0)
	            		server = new Server(LaunchActivity.this);
	            	else
	            		server = new Server(param[0]);
	           					           		
	            	if (ipPingResult)
	            	{
	            		SoapObject serverO = ServerCallHandler.performServerWSCall(server, "ValidateWebService", "http://vendor.example/ValidateWebService", null);
	            		// The status is read from the first child of the response's first child.
	            		statusMessage = ((SoapObject)serverO.getProperty(0)).getProperty(0).toString();
	           	
	            		if (statusMessage.compareTo("OK") == 0)
	            			ipAddressOfServer = server.getIpAddress();
	            	}
	            	else
	            	{
	            		statusMessage = "Ping failure";
	            	}
	            }
	            else
	            	statusMessage = "Network Offline";
			}
			catch (Exception ex)
			{
				// A null exception message gets the plain text, so "null" is never shown.
				if (ex.getMessage() == null)
				statusMessage = "Could not reach server, please check the network/server ip address";
				else
					statusMessage = "Could not reach server, please check the network/server ip address. " + ex.getMessage().toString();
			}
			
           	return statusMessage;	           	
		}
		
		/**
		 * Runs on the UI thread, so handleServerValidation can update views and start further
		 * tasks.
		 */
		protected void onPostExecute(String result)
		{
			handleServerValidation(result);
		}
	}
	
	private class SplashImageChecker extends AsyncTask<String, SoapObject, SoapObject>
	{
		/**
		 * Built in the background when the call is skipped or fails, and shown on the UI thread
		 * only when the result is null.
		 */
		TalreroAlertDialog asyncTaskAlertDBox;
		
		@Override
		protected SoapObject doInBackground(String... params) {
			
			// Expects the MAC as the only argument, as passed by validateSplashImage.
			String tabletMac = params[0];
			SoapObject serverResponse = null;
			
			try
			{
				if (Utilities.isNetworkAvailable(LaunchActivity.this))
				{
					//setup arraylist of key value pairs to be passed to server
					ArrayList<NameValuePair> getSplashImageDetailsParams = new ArrayList<NameValuePair>();
					getSplashImageDetailsParams.add(new BasicNameValuePair("macAddress", tabletMac));
				
					serverResponse = ServerCallHandler.performServerWSCall(new Server(LaunchActivity.this), "GetSplashScreenDetails", "http://vendor.example/GetSplashScreenDetails", getSplashImageDetailsParams);
				}
				else
				{
					asyncTaskAlertDBox = new TalreroAlertDialog(LaunchActivity.this, getResources().getString(R.string.networkUnavailableCaption), getResources().getString(R.string.networkUnavailableMsg));
				}
					
			}
			catch(Exception e)
			{
				asyncTaskAlertDBox = new TalreroAlertDialog(LaunchActivity.this, getResources().getString(R.string.exceptionDuringServerCall), "Exception : " + e.getMessage());
			}
			
			return serverResponse;
		}
		
		protected void onPostExecute(SoapObject result)
		{

			if (result == null)
			{
				// A null result stops the chain after the alert, so login is not opened.
				asyncTaskAlertDBox.show();
			}
			else
				handleSplashImageDetailsResponse(result);
		}
	}
	
	private class ApkUpdateChecker extends AsyncTask<String, SoapObject, SoapObject>
	{
		TalreroAlertDialog asyncTaskAlertDBox;
		/**
		 * Stored on the task so that onPostExecute can hand the mode to handleApkUpdateChecker.
		 */
		String directUpdate;
		
		@Override
		protected SoapObject doInBackground(String... params) {
			SoapObject serverResponse = null;
			// Argument order must be name, MAC, version and mode, as both callers pass them.
			String apkName = params[0];
			String deviceMac = params[1];
			String currentVersionCode = params[2];
			directUpdate = params[3];
			try
			{
				if (Utilities.isNetworkAvailable(LaunchActivity.this))
				{
					//setup arraylist of key value pairs to be passed to server
					ArrayList<NameValuePair> getApkInfoParams = new ArrayList<NameValuePair>();
					getApkInfoParams.add(new BasicNameValuePair("apkName", apkName));
					getApkInfoParams.add(new BasicNameValuePair("macAddress", deviceMac));
					getApkInfoParams.add(new BasicNameValuePair("version", currentVersionCode));
					// Sent as apkName, macAddress and version.
					serverResponse = ServerCallHandler.performServerWSCall(new Server(LaunchActivity.this), "GetApkInfo", "http://vendor.example/GetApkInfo", getApkInfoParams);
				}
				else
				{
					asyncTaskAlertDBox = new TalreroAlertDialog(LaunchActivity.this, getResources().getString(R.string.networkUnavailableCaption), getResources().getString(R.string.networkUnavailableMsg));
				}
			}
			catch (Exception e)
			{
				asyncTaskAlertDBox = new TalreroAlertDialog(LaunchActivity.this, getResources().getString(R.string.exceptionDuringServerCall), "Exception : " + e.getMessage());
			}
			
			return serverResponse;
		}
		
		protected void onPostExecute(SoapObject result)
		{

			if (result == null)
				{
				// A null result shows the alert and ends the chain. Nothing retries.
				asyncTaskAlertDBox.show();
				}
			else
				handleApkUpdateChecker(directUpdate, result);
		}
	}
	
	@SuppressLint("NewApi")
	private void searchNextIP() {
		
		// Keeps everything up to and including the last dot and appends the counter. For example,
		// "x.y.z.20" with counter 255 gives "x.y.z.255".
		String nextIPAddress = ipAddressOfServer.substring(0, ipAddressOfServer.lastIndexOf(".") + 1) + String.valueOf(currentIPAddrLastByte);
		// Decremented before the check completes, so the value shown is always one above the
		// counter.
		currentIPAddrLastByte--;
		statusTextField.setText("Checking ip " + nextIPAddress);
		ServerValidityChecker serverCheck = new ServerValidityChecker();
		if(Build.VERSION.SDK_INT < 11) { 
			serverCheck.execute(nextIPAddress);
		}
		else
		{
			// Each candidate runs as its own task. The next one starts only from
			// handleServerValidation, so the checks stay sequential.
			serverCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nextIPAddress);
		}
	}
}
