/*
 * Drives the launch screens under Robolectric against a BackOfficeServer that is started for each
 * test, with its address written to preference key 2 before any activity is built. Each test
 * builds an activity, clicks its buttons, then uses waitFor to pump the main looper until a
 * background result shows up. That result may be a started activity, an enabled button or a
 * dialog, after which the test checks screen text and saved preferences. tearDown stops the server
 * and clears the default uncaught exception handler left by the app's activities, so crash
 * handling from one test cannot reach the next.
 */
package com.talrero.maintenancehandheldapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talrero.parafaithhlibrary.framework.PreferencesHandler;

import backoffice.BackOfficeServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.talrero.maintenancehandheldapp.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up jobs against the replacement back-office server: splash, launch, update, crash report. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {

    /**
     * Started fresh in setUp and stopped in tearDown; tests write files into its files() directory
     * to control what it serves.
     */
    BackOfficeServer server;
    /**
     * Reads and writes the application's shared preferences, which the activities also use, so
     * values set here shape what they see and values they save can be asserted here.
     */
    PreferencesHandler prefs;

    @Before
    public void setUp() throws Exception {
        // the screens' button click sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The server must be running before its address is saved, because address() is only known
        // once it has started.
        server = BackOfficeServer.start();
        prefs = new PreferencesHandler(RuntimeEnvironment.getApplication());
        prefs.saveSharedPrefProperty(2, server.address());
    }

    @After
    public void tearDown() {
        // Stopped after every test, pass or fail, so the next test's server does not clash with
        // this one.
        server.stop();
        // FoundationActivity's crash handler ends the process; it must not outlive the test
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Polls at most 2000 times, and each round runs 10 ms of main-looper time and sleeps 5 ms of
     * real time, which caps the real wait at about 10 s. On timeout it returns false, and the
     * callers' assertTrue turns that into a failure.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            // also moves the clock on, for messages delayed on background loopers
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep gives worker threads wall time to finish their network calls between
            // idles.
            Thread.sleep(5);
        }
        // Checked once more so that a condition which came true during the last round still
        // counts.
        return condition.getAsBoolean();
    }

    @Test
    public void splashWithoutServerImageShowsDefaultImage() {
        // With no splash file on the server, setup alone must fall back to the bundled drawable;
        // getCreatedFromResId reports which resource built the background.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.clientImageView);
        assertEquals(R.drawable.ic_default_splash_image, shadowOf(image.getBackground()).getCreatedFromResId());
    }

    @Test
    public void loginChecksServerApkAndSplashThenOpensLogin() throws Exception {
        // No assertion here inspects the bytes; what matters is that a file named splash.png
        // exists on the server.
        Files.write(new File(server.files(), "splash.png").toPath(), new byte[]{1, 2, 3});
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals("Server IP: " + server.address(), text(launch, R.id.statusLine5));

        // The click starts background checks and LoginActivity is launched only after they finish,
        // so the test waits for a started intent instead of asserting at once.
        launch.findViewById(R.id.launchLoginPage).performClick();
        assertTrue(waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null));

        assertEquals("com.talrero.maintenancehandheldapp.LoginActivity", shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Splash Image validated, proceed to login..", text(launch, R.id.statusLine6));
        // After the check, the served splash name is expected in key 91 and the value "Y" in key
        // 93.
        assertEquals("splash.png", prefs.getSharedPreferenceValue(91));
        assertEquals("Y", prefs.getSharedPreferenceValue(93));
    }

    @Test
    public void wrongAddressShowsFailureThenScanFindsServer() throws Exception {
        // A second server on port 80 is the one the scan should find; key 2 is expected to get
        // only its host, without a port.
        BackOfficeServer scanned = BackOfficeServer.start(80);
        try {
            // Port 1 on loopback normally has no listener, so the first launch attempt fails and
            // enables the scan button.
            prefs.saveSharedPrefProperty(2, "127.0.0.1:1");
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            launch.findViewById(R.id.launchLoginPage).performClick();
            assertTrue(waitFor(() -> launch.findViewById(R.id.startScan).isEnabled()));
            assertTrue(text(launch, R.id.statusLine6).startsWith("Please initate the scan.. Could not reach server"));

            launch.findViewById(R.id.startScan).performClick();
            // Stopping right after starting must show the stop dialog and leave key 2 unchanged,
            // so a stopped scan saves nothing.
            launch.findViewById(R.id.stop).performClick();
            assertEquals(launch.getString(R.string.ServerScanStopMsg), Screens.dialogMessage());
            assertTrue(waitFor(() -> text(launch, R.id.statusLine6).startsWith("Please initate the scan..")));
            assertEquals("127.0.0.1:1", prefs.getSharedPreferenceValue(2));

            // This second scan runs to the end, saves the host of the port-80 server and goes on
            // to LoginActivity.
            launch.findViewById(R.id.startScan).performClick();
            assertTrue(waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null));
            assertEquals(scanned.host(), prefs.getSharedPreferenceValue(2));
            assertEquals("com.talrero.maintenancehandheldapp.LoginActivity", shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Stopped in finally so that port 80 is freed even when an assertion fails.
            scanned.stop();
        }
    }

    @Test
    public void newerApkIsOfferedDownloadedAndInstallEnabled() throws Exception {
        // Only the length is compared after download, so an array of 300000 zeros is enough; the 2
        // in the file name is later read back as the version extra.
        byte[] apk = new byte[300000];
        Files.write(new File(server.files(), "MaintenanceHandHeldApp-2.apk").toPath(), apk);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.launchLoginPage).performClick();
        // A newer APK makes the launch screen ask before updating and sets key 88 to "Y"; clicking
        // the positive button accepts and starts the update screen.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals("Y", prefs.getSharedPreferenceValue(88));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null));

        Intent update = shadowOf(launch).getNextStartedActivity();
        assertEquals("2", update.getStringExtra("updatableAppVersionCode"));
        // Built from the captured intent so that the update screen gets the
        // updatableAppVersionCode extra.
        UpdateAPKActivity updateScreen = Robolectric.buildActivity(UpdateAPKActivity.class, update).setup().get();
        assertTrue(waitFor(() -> updateScreen.findViewById(R.id.installAPK).isEnabled()));
        // Runs the main-looper work posted after the install button was enabled, so the completion
        // text is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(updateScreen.getString(R.string.apkDownloadCompleted), text(updateScreen, R.id.apkDownloadStatusUpdator));

        assertEquals(100, ((ProgressBar) updateScreen.findViewById(R.id.apkDownloadProgressBar)).getProgress());
        File downloaded = new File(updateScreen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "MaintenanceHandHeldApp-2.apk");
        assertEquals(apk.length, downloaded.length());
    }

    @Test
    public void uncaughtExceptionOpensCrashReport() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Allows every permission check but turns an exit into a SecurityException, so the crash
        // handler's attempt to end the process cannot stop the JVM running the tests.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The thread has no handler of its own, so its exception goes to the process-wide
            // default handler.
            Thread failing = new Thread(() -> {
                throw new IllegalStateException("sync failed");
            });
            failing.start();
            // The uncaught handler runs on the failing thread before it ends, so once join returns
            // the report intent is already recorded.
            failing.join();
        } finally {
            // Removed in finally so that exits are not left blocked for later tests.
            System.setSecurityManager(null);
        }

        Intent report = shadowOf(launch).getNextStartedActivity();
        ErrorHandler errorScreen = Robolectric.buildActivity(ErrorHandler.class, report).setup().get();
        String shown = text(errorScreen, R.id.TextView02);
        // The report starts with the exception type and message and then carries the stack trace,
        // which is why the lambda's class name StartupJobsTest must show up in it.
        assertTrue(shown, shown.startsWith("App Got Crashed java.lang.IllegalStateException: sync failed"));
        assertTrue(shown, shown.contains("StartupJobsTest"));
    }
}
