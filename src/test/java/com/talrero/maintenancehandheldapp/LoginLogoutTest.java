/*
 * Exercises login, the main menu, the header icons and logout against a BackOfficeServer started
 * fresh for each test. Its address is written into key 2, the key the app reads for its server.
 * Outcomes are checked through waitFor conditions on dialog text, field text or the next started
 * screen. The login time in key 1 (format dd/MMM/yyyy HH:mm) and the 30-minute window in key 4
 * together decide whether User.isLoginValid holds. Several tests set that time directly instead of
 * logging in through the screen.
 */
package com.talrero.maintenancehandheldapp;

import static com.talrero.maintenancehandheldapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrero.parafaithhlibrary.framework.DeviceEnvironment;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;
import com.talrero.parafaithhlibrary.framework.Server;
import com.talrero.parafaithhlibrary.user.User;

import java.text.SimpleDateFormat;
import java.util.Date;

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
import org.robolectric.android.controller.ActivityController;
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
        // The server starts before the preferences are written because key 2 takes its address.
        server = BackOfficeServer.start();
        context = RuntimeEnvironment.getApplication();
        prefs = new PreferencesHandler(context);
        prefs.saveSharedPrefProperty(2, server.address());
        prefs.saveSharedPrefProperty(4, "30");
        prefs.saveSharedPrefProperty(20, "LF ESW");
    }

    /**
     * Stops the server so the next setUp starts a new one. It also clears the JVM-wide default
     * uncaught-exception handler so that a handler installed during one test does not carry into
     * the next.
     */
    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /** The screen the activity started last, by class name ("" when none). */
    private static String started(Activity activity) {
        // Peeks rather than pops, so repeated calls inside waitFor see the same intent and a later
        // getNextStartedActivity still finds it.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? "" : intent.getComponent().getClassName();
    }

    private void pressOk(final LoginActivity login, final String expectedMessage) throws Exception {
        // Clearing earlier dialogs keeps a message left from the previous press from satisfying
        // the wait. The expected text is ValidationFailedMsg with the reason appended directly,
        // for example ValidationFailedMsg + "Invalid login id or password".
        ShadowAlertDialog.reset();
        login.findViewById(R.id.ok).performClick();
        waitFor(() -> dialogMessage().equals(context.getString(R.string.ValidationFailedMsg) + expectedMessage));
    }

    @Test
    public void loginWithIdAndPassword() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.loginEntryField)).setText("tbaker");
        ((TextView) login.findViewById(R.id.passwordEntryField)).setText("wrong");
        pressOk(login, "Invalid login id or password");
        login.findViewById(R.id.Clear).performClick();
        pressOk(login, "Enter login id and password or present a card");
        // an inactive user is refused like a wrong password
        ((TextView) login.findViewById(R.id.loginEntryField)).setText("sortiz");
        ((TextView) login.findViewById(R.id.passwordEntryField)).setText("sam123");
        pressOk(login, "Invalid login id or password");
        // None of the three failures may start a screen.
        assertEquals("", started(login));

        ((TextView) login.findViewById(R.id.loginEntryField)).setText("tbaker");
        ((TextView) login.findViewById(R.id.passwordEntryField)).setText("tom123");
        login.findViewById(R.id.ok).performClick();
        waitFor(() -> started(login).equals(MaintenanceMainActivity.class.getName()));
        // Key 1 holds the login time only to the minute, so the parsed time can trail the real one
        // by up to 59 seconds. The two-minute tolerance covers that plus the time the test took.
        Date loginTime = new SimpleDateFormat("dd/MMM/yyyy HH:mm").parse(prefs.getSharedPreferenceValue(1));
        assertTrue(Math.abs(new Date().getTime() - loginTime.getTime()) < 120000);
        assertEquals("tbaker", prefs.getSharedPreferenceValue(0));
        assertTrue(new User(context).isLoginValid());
    }

    @Test
    public void loginWithCard() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = controller.get();
        // A five-digit card is rejected with CardReadInvalidLength followed by a space and the
        // number; a ten-digit one is accepted into the card field.
        CardDevice.present("12345");
        waitFor(() -> dialogMessage().equals(context.getString(R.string.CardReadInvalidLength) + " 12345"));
        CardDevice.present("0004127740");
        waitFor(() -> text(login, R.id.cardNumberEntryFieldInLogin).equals("0004127740"));

        ((TextView) login.findViewById(R.id.loginEntryField)).setText("someone");
        // Clear empties both the login id and the card number, so the next card must be read again
        // before OK.
        login.findViewById(R.id.Clear).performClick();
        assertEquals("", text(login, R.id.loginEntryField));
        assertEquals("", text(login, R.id.cardNumberEntryFieldInLogin));
        CardDevice.present("0004127739");
        waitFor(() -> text(login, R.id.cardNumberEntryFieldInLogin).equals("0004127739"));

        login.findViewById(R.id.ok).performClick();
        waitFor(() -> started(login).equals(MaintenanceMainActivity.class.getName()));
        // A card alone logs in as that card's user, and key 6 becomes "Y".
        assertEquals("mlopez", prefs.getSharedPreferenceValue(0));
        assertEquals("Y", prefs.getSharedPreferenceValue(6));
        // the screen still pauses when its wait before stopping the reader is interrupted
        Thread.currentThread().interrupt();
        controller.pause();
    }

    @Test
    public void mainMenu() throws Exception {
        prefs.saveSharedPrefProperty(6, "Y");
        MaintenanceMainActivity menu = Robolectric.buildActivity(MaintenanceMainActivity.class).setup().get();
        // Each buttons[i] must start screens[i]. getNextStartedActivity removes each intent, so
        // every pass sees only its own click.
        int[] buttons = {R.id.goToSyncScreen, R.id.goToTaskDetail, R.id.goToMaintenanceRequestScreen, R.id.goToPurgeScreen};
        Class<?>[] screens = {SyncActivity.class, TaskDetailActivity.class, MaintenanceRequestsActivity.class, PurgeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // Back shows BackButtonMessage and leaves the menu open.
        menu.onBackPressed();
        assertEquals(context.getString(R.string.BackButtonMessage), dialogMessage());
        assertFalse(menu.isFinishing());

        // With key 6 at "N", a freshly built menu hides the purge button entirely (GONE, not just
        // disabled).
        prefs.saveSharedPrefProperty(6, "N");
        menu = Robolectric.buildActivity(MaintenanceMainActivity.class).setup().get();
        assertEquals(View.GONE, menu.findViewById(R.id.goToPurgeScreen).getVisibility());
    }

    @Test
    public void headerIcons() throws Exception {
        // No role is seeded here; the three header icons open configuration, logout and the launch
        // screen in turn.
        MaintenanceMainActivity menu = Robolectric.buildActivity(MaintenanceMainActivity.class).setup().get();
        menu.findViewById(R.id.iconFoundationConfig).performClick();
        assertEquals(ConfigurationActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.iconFoundationLogOut).performClick();
        assertEquals(LogOutActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.iconFoundationHome).performClick();
        Intent home = shadowOf(menu).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), home.getComponent().getClassName());

        // the launch screen's Login goes straight to the main menu while the login is valid
        new User(context, "tbaker", "tom123", "", new Server(context), false, "");
        // Setting key 1 to the current minute puts the login inside the window.
        prefs.saveSharedPrefProperty(1, new SimpleDateFormat("dd/MMM/yyyy HH:mm").format(new Date()));
        // The launch screen is built from the intent the Home icon started.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, home).setup().get();
        launch.findViewById(R.id.launchLoginPage).performClick();
        assertEquals(MaintenanceMainActivity.class.getName(), started(launch));
    }

    @Test
    public void loginExpiresAfterTheValidationWindow() throws Exception {
        new User(context, "tbaker", "tom123", "", new Server(context), false, "");
        SimpleDateFormat format = new SimpleDateFormat("dd/MMM/yyyy HH:mm");
        // With the 30-minute window from setUp, a login 29 minutes old is valid and one 31 minutes
        // old is not. Truncating to whole minutes shifts each time by under a minute, so neither
        // case crosses the boundary.
        prefs.saveSharedPrefProperty(1, format.format(new Date(System.currentTimeMillis() - 29 * 60000)));
        assertTrue(new User(context).isLoginValid());
        prefs.saveSharedPrefProperty(1, format.format(new Date(System.currentTimeMillis() - 31 * 60000)));
        assertFalse(new User(context).isLoginValid());
        // With the login expired, Login starts no screen, and the launch screen reports a server
        // check in its status line instead.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        launch.findViewById(R.id.launchLoginPage).performClick();
        assertEquals("", started(launch));
        assertEquals("Server check initiated..", text(launch, R.id.statusLine6));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndDevice() throws Exception {
        // The device's MAC id is passed at login, and LoginMethods.loggedIn finds the session on
        // the server by that same id.
        String mac = new DeviceEnvironment(context).getMacId();
        new User(context, "tbaker", "tom123", "", new Server(context), false, mac);
        prefs.saveSharedPrefProperty(1, new SimpleDateFormat("dd/MMM/yyyy HH:mm").format(new Date()));
        assertEquals("tbaker", LoginMethods.loggedIn(mac));

        // No click is made: the logout screen acts as it starts. On success it clears keys 0, 1
        // and 6 and ends the server session.
        final LogOutActivity logout = Robolectric.buildActivity(LogOutActivity.class).setup().get();
        waitFor(() -> text(logout, R.id.logoutStatusLine1).equals("Successfully logged out"));
        assertNull(LoginMethods.loggedIn(mac));
        assertEquals("", prefs.getSharedPreferenceValue(0));
        assertEquals("", prefs.getSharedPreferenceValue(1));
        assertEquals("", prefs.getSharedPreferenceValue(6));
        assertFalse(new User(context).isLoginValid());

        // the server refuses (no session of this login on the device): its message shows and the session stays
        prefs.saveSharedPrefProperty(0, "tbaker");
        final LogOutActivity refused = Robolectric.buildActivity(LogOutActivity.class).setup().get();
        waitFor(() -> text(refused, R.id.logoutStatusLine1).equals("Exception :tbaker is not logged in on this device"));
        assertEquals("tbaker", prefs.getSharedPreferenceValue(0));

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
