package com.talrero.maintenancehandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import backoffice.BackOfficeServer;
import backoffice.LoginMethods;
import carddevice.CardDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {

    private BackOfficeServer server;
    private Context context;
    private PreferencesHandler prefs;

    @Before
    public void setUp() throws Exception {
        // lets the button click sound load (Robolectric plays no media of its own)
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        server = BackOfficeServer.start();
        context = RuntimeEnvironment.getApplication();
        prefs = new PreferencesHandler(context);
        prefs.saveSharedPrefProperty(2, server.address());
        prefs.saveSharedPrefProperty(4, "30");
        prefs.saveSharedPrefProperty(20, "LF ESW");
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The screen the activity started last, by class name ("" when none). */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? "" : intent.getComponent().getClassName();
    }

    @Test
    public void loginExpiresAfterTheValidationWindow() throws Exception {
        new User(context, "tbaker", "tom123", "", new Server(context), false, "");
        SimpleDateFormat format = new SimpleDateFormat("dd/MMM/yyyy HH:mm");
        prefs.saveSharedPrefProperty(1, format.format(new Date(System.currentTimeMillis() - 29 * 60000)));
        assertTrue(new User(context).isLoginValid());
        prefs.saveSharedPrefProperty(1, format.format(new Date(System.currentTimeMillis() - 31 * 60000)));
        assertFalse(new User(context).isLoginValid());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.launchLoginPage).performClick();
        assertEquals("", started(launch));
        assertEquals("Server check initiated..", text(launch, R.id.statusLine6));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndDevice() throws Exception {
        String mac = new DeviceEnvironment(context).getMacId();
        new User(context, "tbaker", "tom123", "", new Server(context), false, mac);
        prefs.saveSharedPrefProperty(1, new SimpleDateFormat("dd/MMM/yyyy HH:mm").format(new Date()));
        assertEquals("tbaker", LoginMethods.loggedIn(mac));

        final LogOutActivity logout = Robolectric.buildActivity(LogOutActivity.class).setup().get();
        waitFor(() -> text(logout, R.id.logoutStatusLine1).equals("Successfully logged out"));
        assertNull(LoginMethods.loggedIn(mac));
        assertEquals("", prefs.getSharedPreferenceValue(0));
        assertEquals("", prefs.getSharedPreferenceValue(1));
        assertEquals("", prefs.getSharedPreferenceValue(6));
        assertFalse(new User(context).isLoginValid());

        // server unreachable: the error shows and the session stays
        new User(context, "tbaker", "tom123", "", new Server(context), false, mac);
        prefs.saveSharedPrefProperty(1, new SimpleDateFormat("dd/MMM/yyyy HH:mm").format(new Date()));
        prefs.saveSharedPrefProperty(2, "127.0.0.1:1");
        final LogOutActivity offline = Robolectric.buildActivity(LogOutActivity.class).setup().get();
        waitFor(() -> text(offline, R.id.logoutStatusLine1).startsWith("Exception :"));
        assertEquals("tbaker", prefs.getSharedPreferenceValue(0));
        assertEquals("N", prefs.getSharedPreferenceValue(6));
        assertTrue(new User(context).isLoginValid());
    }
}
