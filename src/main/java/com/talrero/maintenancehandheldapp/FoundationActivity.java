/*
 * Base activity for the app's screens. onCreate applies the stored theme and orientation, then
 * installs a process-wide uncaught-exception handler. Subclasses inherit click handlers that play
 * a click sound and move with CLEAR_TOP to the configuration, launch or logout screen. When any
 * thread throws an uncaught exception, the inner handler builds a text report of the trace and its
 * cause, logs it, starts ErrorHandler in a new task and exits the process.
 */
package com.talrero.maintenancehandheldapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;

public class FoundationActivity extends Activity {
	
	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Context context = getApplicationContext();
		
		try {

			// Theme and orientation errors are ignored, so the screen opens with defaults instead
			// of failing.
			DeviceEnvironment devEnv = new DeviceEnvironment(context);
			
			devEnv.setTheme(FoundationActivity.this);
			
			devEnv.setAppOrientation(FoundationActivity.this);
			
		} catch (Exception e) {}
		
		// Replaces the default handler for all threads each time a subclass is created, so the
		// most recently created activity is the one the handler uses to start the error screen.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
	}
	
	public void handleFoundationConfig(View currentView) {
		
		playButtonSound();
		
		Intent i = new Intent();
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
		i.putExtra("callerTask","FoundationActivity");
		startActivity(i);
	}
	
	void playButtonSound() {
		
		  new Thread(){
              public void run(){
            	  
            	  // Each click creates its own MediaPlayer on a background thread; the completion
            	  // listener releases it once the sound ends.
            	  MediaPlayer mediaButtonClick = MediaPlayer.create(FoundationActivity.this,R.raw.button_click);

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
	
	/**
	 * Same as playButtonSound but plays any raw resource id; the parameter is final so the
	 * anonymous thread can capture it.
	 */
	void playSound(final int soundId) {
		
		  new Thread(){
              public void run(){
            	  
            	  MediaPlayer mediaButtonClick = MediaPlayer.create(FoundationActivity.this,soundId);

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
	
	/**
	 * A non-static inner class, so it can reach FoundationActivity.this to start the error screen.
	 */
	public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

	    public TopExceptionHandler(Activity app) {
	        Thread.getDefaultUncaughtExceptionHandler();
	    }

	    @Override
	    public void uncaughtException(Thread t, Throwable e) {
	      
	         // Report layout: the exception string, each frame indented four spaces, a separator,
	         // then a cause section. The cause header is always written, but only one level of
	         // cause is expanded, and only when it is non-null.
	         StackTraceElement[] arr = e.getStackTrace();
	   
	 
	         String report = e.toString()+"\n\n";
	         report += "--------- Stack trace ---------\n\n";
	         for (int i=0; i<arr.length; i++) {
	            report += "    "+arr[i].toString()+"\n";
	         }
	         report += "-------------------------------\n\n";
	    
	         // Append the underlying cause, if any
	         report += "--------- Cause ---------\n\n";
	         Throwable cause = e.getCause();
	         if(cause != null) {
	            report += cause.toString() + "\n\n";
	            arr = cause.getStackTrace();
	            for (int i=0; i<arr.length; i++) {
	                report += "    "+arr[i].toString()+"\n";
	            }
	         }
	         report += "-------------------------------\n\n";
	         Log.e("Report ::",report);
	       Intent intent = new Intent (FoundationActivity.this,ErrorHandler.class);
	       intent.putExtra("Error", report.toString());  
	       // Starts the error screen in a new task with CLEAR_TOP.
	       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	       FoundationActivity.this.startActivity(intent);//show the error activity

	        // Exits the process with status 0 instead of handing the exception on to the
	        // platform's default handler.
	        System.exit(0);//quit app
	        }
	    }
}
