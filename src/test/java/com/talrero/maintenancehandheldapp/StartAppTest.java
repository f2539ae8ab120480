/*
 * Runs the splash and launch screens against a back-office server started inside the test.
 * Preference slots are pointed at the server's address and at the image file, and the test waits
 * until slot 93 turns from "Y" to "N" before it taps the splash image. The server lives in a field
 * so the @After method stops it even when an assertion fails.
 */
package com.talrero.maintenancehandheldapp;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talrero.parafaithhlibrary.framework.PreferencesHandler;

import backoffice.BackOfficeServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.talrero.maintenancehandheldapp.Screens.text;
import static com.talrero.maintenancehandheldapp.StartupJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the replacement back-office server, opens the launcher
 * activity with the server's splash image, taps it into the launch screen and prints that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    BackOfficeServer server;

    @After
    public void tearDown() {
        // Clearing the default uncaught-exception handler keeps any handler set while the app ran
        // from staying installed for later tests in the same JVM.
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void splashShowsServerImageAndTapOpensLaunchScreen() throws Exception {
        // Robolectric's media player shadow needs info for each data source; this gives every
        // source a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        server = BackOfficeServer.start();
        // Files.copy without a replace option throws if the target exists, so the server's file
        // folder must not already hold splash.png.
        Files.copy(Paths.get("src/main/res/drawable/ic_default_splash_image.png"), new File(server.files(), "splash.png").toPath());
        PreferencesHandler prefs = new PreferencesHandler(RuntimeEnvironment.getApplication());
        prefs.saveSharedPrefProperty(2, server.address());
        prefs.saveSharedPrefProperty(84, server.address() + "/");
        prefs.saveSharedPrefProperty(91, "splash.png");
        prefs.saveSharedPrefProperty(93, "Y");

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // the image was downloaded (Picasso's onSuccess clears the download flag), no default image
        assertTrue(waitFor(() -> "N".equals(value(prefs, 93))));
        ImageView image = splash.findViewById(R.id.clientImageView);
        assertNull(image.getBackground());

        // Only an ACTION_DOWN at (10, 10) is dispatched, with no up event, and the next intent is
        // read right after it.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        System.out.println("Launch screen:");
        for (int id : new int[]{R.id.statusLine2, R.id.statusLine3, R.id.statusLine4, R.id.statusLine5, R.id.statusLine6}) {
            System.out.println("  " + text(launch, id));
        }
        assertEquals("Server IP: " + server.address(), text(launch, R.id.statusLine5));
    }

    /**
     * Reads a preference slot and rethrows the library's checked exception as an unchecked one, so
     * callers need neither catch nor declare it.
     */
    static String value(PreferencesHandler prefs, int slot) {
        try {
            return prefs.getSharedPreferenceValue(slot);
        } catch (PreferencesHandler.SavePreferencesException e) {
            throw new IllegalStateException(e);
        }
    }
}
