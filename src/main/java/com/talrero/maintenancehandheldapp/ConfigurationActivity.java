/*
 * Hosts the configuration tabs as an ActivityGroup whose TabHost embeds AppConfigurationActivity
 * as its single tab. onCreate applies the device theme, reads the manager flag and builds the tab.
 * onPrepareOptionsMenu uses that flag to offer the database manager screen only to managers. Since
 * the class extends ActivityGroup rather than FoundationActivity, it carries its own copies of the
 * navigation handlers and the click sound.
 */
package com.talrero.maintenancehandheldapp;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.talrero.dbviewer.AndroidDatabaseManager;
import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;

public class ConfigurationActivity extends ActivityGroup {
	
	private boolean isManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme is applied before super.onCreate so it takes effect on the window being
		// created. Any failure is ignored, and the default theme stays.
		Context context = getApplicationContext();
		
		try {
			
			DeviceEnvironment devEnv = new DeviceEnvironment(context);
			
			devEnv.setTheme(ConfigurationActivity.this);
			
		} catch (Exception e) {}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.configscreen);
		
		PreferencesHandler handler = new PreferencesHandler(this);
		
		try {
			
			// Only SavePreferencesException is caught; in that case isManager stays false, so no
			// menu is offered.
			if (handler.getSharedPreferenceValue(6).compareTo("Y")==0)
				   isManager = true;
			
		} catch (PreferencesHandler.SavePreferencesException e) {
			
			TalreroAlertDialog prefFetchFailedAlert = new TalreroAlertDialog(ConfigurationActivity.this,
					 "Configuration - fetch preferences", "" + e.getMessage());

			prefFetchFailedAlert.show();
		}
		
		TabHost tabHost=(TabHost) findViewById(R.id.tabhost);
		// The second setup call, with the LocalActivityManager, is what allows a tab whose content
		// is an Intent that runs an embedded activity.
		tabHost.setup();
		
		tabHost.setup(this.getLocalActivityManager());
    	
        // The tab runs AppConfigurationActivity inside this group rather than as a separate
        // screen.
        Intent intentAppConfiguration =  new Intent().setClass(this,AppConfigurationActivity.class);
        TabHost.TabSpec tabSpecAppConfiguration =  tabHost
            .newTabSpec("Application").setIndicator(getResources().getString(R.string.ConfigurationAppCaption))
        	.setContent(intentAppConfiguration);
        tabHost.addTab(tabSpecAppConfiguration);
        tabHost.setCurrentTab(0);
	}
	
	// Menu Starts
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {

			// Returns true with an empty menu so the menu is enabled; items are added per opening
			// in onPrepareOptionsMenu.
			return true;
		}

		// Only managers get the menu
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			
			// Cleared each time the menu is prepared, so repeated openings do not inflate
			// duplicate items.
			menu.clear();
			
			if (isManager == true)
			   getMenuInflater().inflate(R.menu.menu_main, menu);
			
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			boolean returnValue = false;

			switch (item.getItemId()) {

			case R.id.performDbCrudOperations:
		
					// Opens the database viewer screen.
					Intent dbManager = new Intent(this,AndroidDatabaseManager.class);
				    startActivity(dbManager);
						    
				    returnValue = true;

				break;

			default:
				// Any other item goes to the platform's default handling.
				returnValue = super.onOptionsItemSelected(item);
				break;
			}

			return returnValue;
		}

		// Menu Ends
	
	public void handleFoundationConfig(View currentView) {
		
		playButtonSound();
		
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Restarts this configuration screen, clearing any activities above it.
		i.setClassName("com.talrero.maintenancehandheldapp", "com.talrero.maintenancehandheldapp.ConfigurationActivity");
		startActivity(i);
	}
	
	public void handleFoundationHome(View currentView) {
		
		playButtonSound();
		
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClassName("com.talrero.maintenancehandheldapp", "com.talrero.maintenancehandheldapp.LaunchActivity");
		startActivity(i);
	}
	
	public void handleFoundationLogout(View currentView) {
		
		playButtonSound();
		
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClassName("com.talrero.maintenancehandheldapp", "com.talrero.maintenancehandheldapp.LogOutActivity");
		// The callerTask extra tells LogOutActivity who started it; it is "FoundationActivity"
		// here too.
		i.putExtra("callerTask","FoundationActivity");
		startActivity(i);
	}
	
	void playButtonSound() {
		
		  // Plays on a new thread with a fresh MediaPlayer per click, which releases itself on
		  // completion.
		  new Thread(){
              public void run(){
            	  
            	  MediaPlayer mediaButtonClick = MediaPlayer.create(ConfigurationActivity.this,R.raw.button_click);

                  mediaButtonClick.setVolume(1.0f,1.0f);   	

                  mediaButtonClick.start();
                  
                  mediaButtonClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener () {
                      @Override
                      public void onCompletion(MediaPlayer mpalmost) {
                          mpalmost.release();
                      }
                  });

              }
          }.start();

	}
}
