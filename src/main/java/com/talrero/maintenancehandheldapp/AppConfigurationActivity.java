/*
 * Shows and edits the handheld's application settings on one screen. onCreate fills four spinners
 * from the DeviceEnvironment lists, and fills the text fields and the checkbox from
 * PreferencesHandler values. It disables the controls a non-manager may not change.
 * handleSaveAppConfigDetails writes back only the controls that are still enabled, so the enabling
 * done in onCreate decides what a save can alter. Both methods share the devEnv, prefHandler and
 * isManager fields, so onCreate must complete before a save. handleExitAppConfigDetails returns to
 * LaunchActivity, while the back key only shows a dialog.
 */
package com.talrero.maintenancehandheldapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;

/**
 * Inherits the theme, orientation, crash handler and playButtonSound from FoundationActivity.
 */
public class AppConfigurationActivity extends FoundationActivity {
	
	 /**
	  * Set in onCreate only after both version lookups succeed; the save handler stores spinner
	  * choices through it.
	  */
	 DeviceEnvironment devEnv;
	 /**
	  * True only when preference 6 is exactly "Y" (case-sensitive); any other value, including
	  * empty, keeps the manager-only controls disabled.
	  */
	 boolean isManager = false;
	 /**
	  * Read from this app's installed package info and shown only in read-only fields.
	  */
	 private String VERSION;
	 private int VERSION_CODE;
	 PreferencesHandler prefHandler;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
         
		super.onCreate(savedInstanceState);

		Context context = getApplicationContext();
        
        setContentView(R.layout.appconfigscreen);
        
        // Created before the try block, so the save handler has it even if a later setup step
        // throws.
        prefHandler= new PreferencesHandler(context);

        try {
    
           // Queries this app's own package with no flags; versionCode is an int and is shown
           // later through String.valueOf.
           VERSION=this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName; 
           VERSION_CODE=this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode; 
           devEnv = new DeviceEnvironment(context);
        
           if (prefHandler.getSharedPreferenceValue(6).compareTo("Y")==0)
			   isManager = true;
		
           Spinner spinner = (Spinner) findViewById(R.id.cardReaderTypeListBox);
         
           // The spinner shows the static list in order, so a spinner position equals the list
           // index, which is why the selection below uses indexOf.
           ArrayAdapter<String> myadapter = new ArrayAdapter<String>(AppConfigurationActivity.this,android.R.layout.simple_spinner_item,DeviceEnvironment.cardReaderTypes);
           myadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


           spinner.setAdapter(myadapter);  
           
           // The contains check keeps a stored type that is not in the list from reaching
           // setSelection as -1; the spinner then stays on its first entry.
           if (DeviceEnvironment.cardReaderTypes.contains(devEnv.getCardReaderType()))
        	   spinner.setSelection( DeviceEnvironment.cardReaderTypes.indexOf(devEnv.getCardReaderType()) );
           
           // A disabled spinner is skipped on save, so a non-manager cannot change the card reader
           // type.
           if (isManager==false)
        	   spinner.setEnabled(false);
           
           // Reuses the spinner and adapter variables for the next list; the same pattern follows
           // for each spinner.
           spinner = (Spinner) findViewById(R.id.functionalityTypeListBox);
           
           myadapter = new ArrayAdapter<String>(AppConfigurationActivity.this,android.R.layout.simple_spinner_item,DeviceEnvironment.functionTypes);
           myadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


           spinner.setAdapter(myadapter);   
           
           if (DeviceEnvironment.functionTypes.contains(devEnv.getFunctionType()))
        	   spinner.setSelection( DeviceEnvironment.functionTypes.indexOf(devEnv.getFunctionType()) );
           
           if (isManager==false)
        	   spinner.setEnabled(false);

           spinner = (Spinner) findViewById(R.id.screenTypeListBox);
           
           myadapter = new ArrayAdapter<String>(AppConfigurationActivity.this,android.R.layout.simple_spinner_item,DeviceEnvironment.screenTypes);
           myadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


           spinner.setAdapter(myadapter);   
           
           // The stored screen type is used directly as a spinner position, and -1 leaves the
           // default. This spinner and the orientation spinner are never disabled, so any user can
           // change them.
           if (devEnv.getScreenType() != -1)
        	   spinner.setSelection(devEnv.getScreenType());
           
           spinner = (Spinner) findViewById(R.id.screenOrientationTypeListBox);
           
           myadapter = new ArrayAdapter<String>(AppConfigurationActivity.this,android.R.layout.simple_spinner_item,DeviceEnvironment.screenOrientationTypes);
           myadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


           spinner.setAdapter(myadapter);   
           
           if (devEnv.getScreenOrientationType() != -1)
        	   spinner.setSelection(devEnv.getScreenOrientationType());
       
           // The IP address and mask fields stay editable for everyone and are saved on every
           // save.
           EditText editText = (EditText) findViewById(R.id.ipAddressEntryField);
           editText.setText(prefHandler.getSharedPreferenceValue(2)); 
           editText = (EditText) findViewById(R.id.ipAddressMaskEntryField);
           editText.setText(prefHandler.getSharedPreferenceValue(3));
           // The login id is shown disabled, and the save handler never writes it back.
           editText = (EditText) findViewById(R.id.loginIdEntryField);
           editText.setText(prefHandler.getSharedPreferenceValue(0));
           editText.setEnabled(false);
           editText = (EditText) findViewById(R.id.versionDetailsEntryField);
           editText.setText(VERSION);
           editText.setEnabled(false);
           editText = (EditText) findViewById(R.id.versionCodeEntryField);
           editText.setText(String.valueOf(VERSION_CODE));
           editText.setEnabled(false);
           // Login validation stays editable and is saved unconditionally.
           editText = (EditText) findViewById(R.id.loginValidationEntryField);
           editText.setText(prefHandler.getSharedPreferenceValue(4));     
           // The manager flag is display-only, so this screen cannot grant manager rights.
           editText = (EditText) findViewById(R.id.isManagerEntryField);
           editText.setText(prefHandler.getSharedPreferenceValue(6));
           editText.setEnabled(false);
           editText = (EditText) findViewById(R.id.customerCodeEntryField);
           
           if (isManager==false)
        	   editText.setEnabled(false);
           
           editText.setText(prefHandler.getSharedPreferenceValue(15));
           
           editText = (EditText) findViewById(R.id.lastSyncTimeEntryField);
           
           // An empty value is replaced by a fixed default timestamp and stored before display, so
           // the field never shows blank and the preference is filled even if the user never
           // saves.
           if (prefHandler.getSharedPreferenceValue(108).compareTo("")==0)
        	   prefHandler.saveSharedPrefProperty(108,"2000-01-01 00:00:00");
           
           editText.setText(prefHandler.getSharedPreferenceValue(108)); 
           
           if (isManager==false)
        	   editText.setEnabled(false);
           
           editText = (EditText) findViewById(R.id.maxItemsSingleWSCallField);
                      
           // Same defaulting as above: an empty value becomes "1000", and that value is stored at
           // once.
           if (prefHandler.getSharedPreferenceValue(109).compareTo("")==0)
        	   prefHandler.saveSharedPrefProperty(109,"1000");
           
           editText.setText(prefHandler.getSharedPreferenceValue(109)); 
           
           if (isManager==false)
        	   editText.setEnabled(false);
           
        
           CheckBox checkBoxOnScreen = (CheckBox) findViewById(R.id.isCECSelectionField);
           
           String isCEC = prefHandler.getSharedPreferenceValue(65);
           
           // Boolean.parseBoolean is true only for "true" ignoring case, so an empty or other
           // stored value shows the box unchecked.
           checkBoxOnScreen.setChecked(Boolean.parseBoolean(isCEC));     

    
           // The image directory field is never disabled, so it is saved for every user.
           editText = (EditText) findViewById(R.id.imageDirPathEntryField);
           editText.setText(prefHandler.getSharedPreferenceValue(84));
        } catch (Exception e) {    

			// Any exception stops setup at that step. The controls not yet filled keep their
			// layout defaults, and the message appears in a dialog.
			TalreroAlertDialog excepBox = new TalreroAlertDialog(AppConfigurationActivity.this,
					"Preferences Exception", e.getMessage());
			excepBox.show();
		}
	}
	
	/**
	 * Click handler from the layout. Preferences are written one after another, so an exception
	 * midway keeps the earlier writes, skips the later ones, and shows the error dialog instead of
	 * the success dialog.
	 */
	public void handleSaveAppConfigDetails(View currentView) {
		
		playButtonSound();
		
		try {
			
			// The IP, mask and login validation fields are saved without any isEnabled check.
			EditText editText = (EditText) findViewById(R.id.ipAddressEntryField);
			prefHandler.saveSharedPrefProperty(2,editText.getText().toString());
			
			editText = (EditText) findViewById(R.id.ipAddressMaskEntryField);
			prefHandler.saveSharedPrefProperty(3,editText.getText().toString());
			
			editText = (EditText) findViewById(R.id.loginValidationEntryField);
			prefHandler.saveSharedPrefProperty(4,editText.getText().toString());
			
			Spinner spinner = (Spinner) findViewById(R.id.cardReaderTypeListBox);
			
			// isEnabled serves as the permission check, mirroring the disabling done in onCreate.
			if (spinner.isEnabled()) {
				
				// The displayed label string, not the position, is passed to the DeviceEnvironment
				// setter.
				String entry = spinner.getSelectedItem().toString();
				
				if (entry != null)
					devEnv.setCardReaderType(entry);
				
			}
			
			spinner = (Spinner) findViewById(R.id.functionalityTypeListBox);
			
			if (spinner.isEnabled()) {
				
				String entry = spinner.getSelectedItem().toString();
				
				if (entry != null)
					devEnv.setFunctionType(entry);
				
			}
						
			// Saved only when enabled, which onCreate allows only for managers.
			editText = (EditText) findViewById(R.id.customerCodeEntryField);
			
			if (editText.isEnabled())
			  prefHandler.saveSharedPrefProperty(15,editText.getText().toString());
			
			// The screen type and orientation spinners are always enabled here, so they are saved
			// for every user.
			spinner = (Spinner) findViewById(R.id.screenTypeListBox);
			
			if (spinner.isEnabled()) {
				
				String entry = spinner.getSelectedItem().toString();
				
				if (entry != null)
					devEnv.setScreenType(entry);
				
			}
			
			spinner = (Spinner) findViewById(R.id.screenOrientationTypeListBox);
			
			if (spinner.isEnabled()) {
				
				String entry = spinner.getSelectedItem().toString();
				
				if (entry != null)
					devEnv.setScreenOrientationType(entry);
				
			}
			
			editText = (EditText) findViewById(R.id.lastSyncTimeEntryField);
			
			if (editText.isEnabled())
			  prefHandler.saveSharedPrefProperty(108,editText.getText().toString());

			editText = (EditText) findViewById(R.id.maxItemsSingleWSCallField);
			
			if (editText.isEnabled())
			  prefHandler.saveSharedPrefProperty(109,editText.getText().toString());
			
			
			CheckBox checkBoxOnScreen = (CheckBox) findViewById(R.id.isCECSelectionField);
			// Stored as "true" or "false", matching the parseBoolean read in onCreate;
			// setAppLocale applies the choice to this activity right away.
			prefHandler.saveSharedPrefProperty(65,String.valueOf(checkBoxOnScreen.isChecked()));
			Utilities.setAppLocale(AppConfigurationActivity.this,checkBoxOnScreen.isChecked());
			
			
			editText = (EditText) findViewById(R.id.imageDirPathEntryField);
			
			if (editText.isEnabled())
			  prefHandler.saveSharedPrefProperty(84,editText.getText().toString());
			
	
			// The success dialog is reached only after every write above has completed.
			TalreroAlertDialog appConfigSavedDBox = new TalreroAlertDialog(AppConfigurationActivity.this,
																			 getResources().getString(R.string.AppConfigSaveCaption),getResources().getString(R.string.AppConfigSaveMessage));
			appConfigSavedDBox.show();
		} catch (Exception e) {
			
			TalreroAlertDialog excepBox = new TalreroAlertDialog(AppConfigurationActivity.this,"Preferences Exception", e.getMessage());
			excepBox.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		TalreroAlertDialog backButtonDBox = new TalreroAlertDialog(AppConfigurationActivity.this,
																	 getResources().getString(R.string.BackButtonCaption),getResources().getString(R.string.BackButtonMessage));
		backButtonDBox.show();
	}
	
	public void handleExitAppConfigDetails(View currentView) {
		playButtonSound();
		Intent i = new Intent();
		// With CLEAR_TOP, if LaunchActivity is already in the task, the activities above it are
		// finished instead of a new copy being stacked.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClassName("com.talrero.maintenancehandheldapp", "com.talrero.maintenancehandheldapp.LaunchActivity");
		startActivity(i);
	}

}
