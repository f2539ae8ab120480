/*
 * Downloads an APK named in the launching Intent and lets the user install it. onCreate reads the
 * expected version code and the URL from the Intent extras. If a file with the same name in the
 * app's external downloads directory already has that version code, that file is used; otherwise a
 * DownloadAPKTask fetches it and shows progress on a bar and in a status line. Both paths end in
 * handleAPKDownloadComplete, which stores the path for startAPKInstallation and enables the
 * install button. The exit, home, config and logout actions all pass through confirmBeforeExit,
 * which asks before cancelling an unfinished download.
 */
package com.talrero.maintenancehandheldapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.TalreroAlertDialog;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.framework.ServerCallHandler;
import com.talrero.parafaithhlibrary.framework.Utilities;

import java.io.File;

public class UpdateAPKActivity extends FoundationActivity {

    /**
     * Stays null when the file was already present or the downloads directory could not be found,
     * and confirmBeforeExit then exits without asking.
     */
    DownloadAPKTask downloadAPKTask;
    /**
     * Set only by handleAPKDownloadComplete and read by startAPKInstallation.
     */
    String downloadedAPKPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updateapkscreen);

        // The version code arrives as a string extra and is parsed here. A missing or non-numeric
        // value throws before any other setup runs.
        final int updatableApkVersion = Integer.parseInt(getIntent().
                getExtras().getString("updatableAppVersionCode"));
        String apkDownloadUrl = getIntent().getExtras().getString("updatableAppUrl");

        // The file name is the text after the last slash, e.g. "builds/app.apk" gives "app.apk". A
        // URL without a slash yields the whole string, because lastIndexOf returns -1.
        String apkName = apkDownloadUrl.substring(apkDownloadUrl.lastIndexOf("/") + 1,
                apkDownloadUrl.length());
        String apkDownloadDirPath;

        try {
            // getExternalFilesDir can return null when external storage is unavailable. The
            // resulting NullPointerException ends setup with an alert, and no download is started.
            apkDownloadDirPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();

        } catch (NullPointerException exc) {
            TalreroAlertDialog dirPathFetchFailed = new TalreroAlertDialog(this,
                    "Fetch Download Directory Path - Failed",
                    "Exception : " + exc.getMessage());
            dirPathFetchFailed.show();
            return;
        }

        // A file that is already in place with the expected version code skips the download, and
        // the progress bar is hidden.
        if (isAPKDownloaded(apkDownloadDirPath + "/" + apkName, updatableApkVersion)) {
            ((ProgressBar) findViewById(R.id.apkDownloadProgressBar)).setVisibility(View.GONE);
            handleAPKDownloadComplete(apkDownloadDirPath + "/" + apkName);
        } else {
            downloadAPKTask = new DownloadAPKTask();
            downloadAPKTask.execute(new String[]{apkDownloadUrl, apkDownloadDirPath, apkName});
        }
    }

    /**
     * Returns true only when the file exists and its archive version code equals the expected one.
     * getPackageArchiveInfo returns null for a file it cannot parse; the exception that follows is
     * caught and counted as not downloaded, so that file is fetched again.
     */
    public boolean isAPKDownloaded(String fullPath, int updatableApkVersion) {
        boolean isDownloaded = false;
        try {
            if (isFilePresent(fullPath)) {
                PackageInfo downloadedApk = getPackageManager().getPackageArchiveInfo(fullPath, 0);
                if (updatableApkVersion == downloadedApk.versionCode) {
                    isDownloaded = true;
                } else {
                    isDownloaded = false;
                }
            } else {
                isDownloaded = false;
            }
        } catch (Exception e) {
            isDownloaded = false;
        }
        return isDownloaded;
    }

    public boolean isFilePresent(String path) {
        File file = new File(path);
        return file.exists();
    }


    private void handleAPKDownloadComplete(String apkPath) {
        ((TextView) findViewById(R.id.apkDownloadStatusUpdator)).
                setText(getResources().getString(R.string.apkDownloadCompleted));

        downloadedAPKPath = apkPath;
        ((Button) findViewById(R.id.installAPK)).setEnabled(true);
    }


    /**
     * Opens the APK with ACTION_VIEW and the package-archive MIME type so the system installer
     * handles it. The path comes from downloadedAPKPath, so a download must have completed first.
     */
    public void startAPKInstallation(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(downloadedAPKPath)),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    public void handleExitScreen(View view) {
        confirmBeforeExit(view);
    }

    /**
     * The foundation navigation overrides go through the exit confirmation instead of leaving
     * directly.
     */
    @Override
    public void handleFoundationConfig(View currentView) {
        confirmBeforeExit(currentView);
    }

    @Override
    public void handleFoundationHome(View currentView) {
        confirmBeforeExit(currentView);
    }

    @Override
    public void handleFoundationLogout(View currentView) {
        confirmBeforeExit(currentView);
    }

    /**
     * Asks only while a task exists and is not FINISHED. Exit cancels the task with interruption
     * allowed and then leaves; Cancel only closes the dialog.
     */
    private void confirmBeforeExit(final View view) {
        if (downloadAPKTask != null && downloadAPKTask.getStatus() != AsyncTask.Status.FINISHED) {
            TalreroAlertDialog confirmExitAlert = new TalreroAlertDialog(this, "Download In " +
                    "Progress", "Exiting the current screen will cancel the download");
            confirmExitAlert.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadAPKTask.cancel(true);
                    handleExit(view);
                }
            });
            confirmExitAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmExitAlert.show();
        } else {
            handleExit(view);
        }
    }

    /**
     * Calls the superclass handlers directly, because the overrides in this class would route back
     * into confirmBeforeExit. The screen's own exit button leads home, and an unmatched view id
     * does nothing.
     */
    private void handleExit(View view) {
        switch (view.getId()) {
            case R.id.iconFoundationHome :
                super.handleFoundationHome(view);
                break;
            case R.id.iconFoundationConfig :
                super.handleFoundationConfig(view);
                break;
            case R.id.iconFoundationLogOut :
                super.handleFoundationLogout(view);
                break;
            case R.id.exitUpdateApkScreen :
                super.handleFoundationHome(view);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_update_apk, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the download off the UI thread. The params are the URL, the target directory and the
     * file name, in that order; the result is the saved file path, or null on failure.
     */
    class DownloadAPKTask extends AsyncTask<String, Integer, String> {

        Handler downloadProgressUpdater;
        TextView statusUpdator;
        ProgressBar downloadProgressBar;

        @Override
        protected void onPreExecute() {
            statusUpdator = (TextView) findViewById(R.id.apkDownloadStatusUpdator);
            downloadProgressBar = (ProgressBar) findViewById(R.id.apkDownloadProgressBar);
            //Creating download progress updater
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This Handler is created during onPreExecute on the UI thread and passed to
                    // ServerCallHandler.downloadFile. A message whose object is non-empty is cast
                    // to an Integer percentage and shown through onProgressUpdate.
                    downloadProgressUpdater = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.obj.toString().compareTo("") != 0) {
                                onProgressUpdate((Integer) msg.obj);
                            }
                        }
                    };
                }
            });
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            //Updating progress
            downloadProgressBar.setProgress(values[0]);
            // Writes the percentage into the in-progress string, e.g. 42 becomes "42%", and moves
            // the bar to the same value.
            statusUpdator.setText(String.format(getResources()
                            .getString(R.string.apkDownloadingInProgress),
                    String.valueOf(values[0] + "%")));
        }

        @Override
        protected String doInBackground(String... params) {
            String downloadedFilePath = null; //Returns destination file path
            String apkUrl = params[0];
            String apkDownloadDir = params[1];
            String apkName = params[2];

            try {
                // A missing network is thrown as an exception so it takes the same failure path as
                // a download error.
                if (!Utilities.isNetworkAvailable(UpdateAPKActivity.this)) {
                    throw new Exception(getResources().getString(R.string.networkUnavailableMsg));
                }

                Server updateServer = new Server(UpdateAPKActivity.this);

                //Downloading the apk
                downloadedFilePath = ServerCallHandler.downloadFile(updateServer, apkUrl,
                        apkDownloadDir, apkName, this, downloadProgressUpdater);

            } catch (Exception ex) {
                // The failure UI is posted with runOnUiThread because this code runs on the
                // background thread. downloadedFilePath stays null, so onPostExecute skips the
                // completion step.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgressBar.setVisibility(View.GONE);
                        statusUpdator.setText("Download Failed : " + ex.getMessage());
                    }

                });
            }
            return downloadedFilePath;
        }

        @Override
        protected void onPostExecute(String apkPath) {
            // A null path means the failure was already reported, so the install button is not
            // enabled.
            if (apkPath != null) {
                handleAPKDownloadComplete(apkPath);
            }

            //Removing messages from download progress updater
            downloadProgressUpdater.removeCallbacksAndMessages(null);
        }
    }
}
