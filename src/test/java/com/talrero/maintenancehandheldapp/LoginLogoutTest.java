package com.talrero.maintenancehandheldapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginLogoutTest {

    private BackOfficeServer server;
    private Context context;
    private PreferencesHandler prefs;

    @Before
    public void setUp() throws Exception {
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
