/*
 * Drives the configuration screen under Robolectric against preferences seeded in setUp, whose
 * numbered keys each reappear in a field of the Application tab. Each test opens
 * ConfigurationActivity and then builds AppConfigurationActivity from the tab's own intent. Edits
 * and saves go through that tab and are checked by reading the same PreferencesHandler keys back.
 * Key 6 decides the role: with "Y" the manager-only fields and the database menu item are enabled,
 * and with "N" or empty they are locked. The last test follows the menu into the database viewer
 * and runs SQL against the app's SQLite file.
 */
package com.talrero.maintenancehandheldapp;

import static com.talrero.maintenancehandheldapp.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talrero.dbviewer.AndroidDatabaseManager;
import com.talrero.maintenanceframework.MySQLiteHelper;
import com.talrero.parafaithhlibrary.framework.PreferencesHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The configuration screen (tab host running AppConfigurationActivity) and the managers'
 * database viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

    /**
     * The screens build their own PreferencesHandler on the same application context, so values
     * written here are what they read, and what a save writes can be read back here.
     */
    private PreferencesHandler prefs;

    /**
     * Runs before each test, so every test starts from the same values; a test that needs another
     * role or preset overwrites single keys afterwards.
     */
    @Before
    public void setUp() throws Exception {
        // the button click sound: without media info Robolectric's MediaPlayer.create gives null
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.talrero.maintenancehandheldapp/"
                + R.raw.button_click), new ShadowMediaPlayer.MediaInfo());
        // The first test checks each key below against one field: 0 the login id, 2 and 3 the two
        // address fields, 4 login validation, 15 the customer code, 65 the CEC check box ("true"
        // means checked), 84 the image directory, and 20 to 23 the four spinners, matched by item
        // text.
        prefs = new PreferencesHandler(RuntimeEnvironment.getApplication());
        prefs.saveSharedPrefProperty(0, "tech1");
        prefs.saveSharedPrefProperty(2, "127.0.0.1:8080");
        prefs.saveSharedPrefProperty(3, "255.255.255.0");
        prefs.saveSharedPrefProperty(4, "30");
        prefs.saveSharedPrefProperty(15, "CUST1");
        prefs.saveSharedPrefProperty(65, "true");
        prefs.saveSharedPrefProperty(84, "127.0.0.1/images/");
        prefs.saveSharedPrefProperty(20, "HF NFC");
        prefs.saveSharedPrefProperty(21, "Maintenance");
        prefs.saveSharedPrefProperty(22, "White");
        prefs.saveSharedPrefProperty(23, "Portrait");
    }

    /**
     * setup() runs the full create-start-resume cycle, and idling the main looper then runs work
     * posted during start-up before the test looks at any view.
     */
    private ConfigurationActivity openConfiguration() {
        ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return config;
    }

    /** Robolectric's TabHost does not launch tab activities: start the tab's own intent. */
    private AppConfigurationActivity openApplicationTab(ConfigurationActivity config) {
        // Right after setup the current tab is the default one; the assertion makes the helper
        // fail early if that is not the Application tab, instead of launching another tab's
        // activity.
        TabHost tabHost = (TabHost) config.findViewById(R.id.tabhost);
        TabHost.TabSpec spec = shadowOf(tabHost).getCurrentTabSpec();
        assertEquals("Application", spec.getTag());
        Intent tabIntent = shadowOf(spec).getContentAsIntent();
        return Robolectric.buildActivity(AppConfigurationActivity.class, tabIntent).setup().get();
    }

    /**
     * Only EditText fields are set this way; the spinners and the check box are driven directly in
     * the tests.
     */
    private void setText(AppConfigurationActivity tab, int id, String value) {
        ((EditText) tab.findViewById(id)).setText(value);
    }

    @Test
    public void configurationScreenShowsStoredValues() throws Exception {
        // Key 6 is the role flag: "N" is shown in isManagerEntryField and disables the
        // manager-only fields checked at the end.
        prefs.saveSharedPrefProperty(6, "N");
        // the header's Config icon opens the configuration screen
        ConfigurationActivity first = openConfiguration();
        // The second screen is built from the intent the header icon started, so the test checks
        // both that the icon targets ConfigurationActivity and that the screen works when opened
        // with that intent.
        first.findViewById(R.id.iconFoundationConfig).performClick();
        Intent open = shadowOf(first).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), open.getComponent().getClassName());
        ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class, open).setup().get();
        AppConfigurationActivity tab = openApplicationTab(config);

        assertEquals("127.0.0.1:8080", text(tab, R.id.ipAddressEntryField));
        assertEquals("255.255.255.0", text(tab, R.id.ipAddressMaskEntryField));
        assertEquals("tech1", text(tab, R.id.loginIdEntryField));
        // No key is seeded for the version name and code, so these two values do not come from
        // setUp.
        assertEquals("1.0", text(tab, R.id.versionDetailsEntryField));
        assertEquals("1", text(tab, R.id.versionCodeEntryField));
        assertEquals("30", text(tab, R.id.loginValidationEntryField));
        assertEquals("N", text(tab, R.id.isManagerEntryField));
        assertEquals("CUST1", text(tab, R.id.customerCodeEntryField));
        // empty last sync time and max items get their defaults, stored at once
        assertEquals("2000-01-01 00:00:00", text(tab, R.id.lastSyncTimeEntryField));
        assertEquals("1000", text(tab, R.id.maxItemsSingleWSCallField));
        // Reading keys 108 and 109 straight from preferences, before any save, proves the defaults
        // were written on load and not only shown.
        assertEquals("2000-01-01 00:00:00", prefs.getSharedPreferenceValue(108));
        assertEquals("1000", prefs.getSharedPreferenceValue(109));
        assertTrue(((CheckBox) tab.findViewById(R.id.isCECSelectionField)).isChecked());
        assertEquals("127.0.0.1/images/", text(tab, R.id.imageDirPathEntryField));
        // Spinner selections are compared by item text, so each seeded value must match an entry
        // of its list exactly, case included.
        assertEquals("HF NFC", ((Spinner) tab.findViewById(R.id.cardReaderTypeListBox)).getSelectedItem());
        assertEquals("Maintenance", ((Spinner) tab.findViewById(R.id.functionalityTypeListBox)).getSelectedItem());
        assertEquals("White", ((Spinner) tab.findViewById(R.id.screenTypeListBox)).getSelectedItem());
        assertEquals("Portrait", ((Spinner) tab.findViewById(R.id.screenOrientationTypeListBox)).getSelectedItem());
        // a non-manager cannot change the manager-only fields
        assertFalse(tab.findViewById(R.id.cardReaderTypeListBox).isEnabled());
        assertFalse(tab.findViewById(R.id.customerCodeEntryField).isEnabled());
        assertFalse(tab.findViewById(R.id.loginIdEntryField).isEnabled());
    }

    /**
     * As manager every field is editable, so the save writes all of them, including the customer
     * code and max items that a non-manager save keeps.
     */
    @Test
    public void saveWritesFieldsAndAppliesScreenTypeAndOrientation() throws Exception {
        prefs.saveSharedPrefProperty(6, "Y");
        AppConfigurationActivity tab = openApplicationTab(openConfiguration());
        setText(tab, R.id.ipAddressEntryField, "127.0.0.2:9090");
        setText(tab, R.id.customerCodeEntryField, "CUST2");
        setText(tab, R.id.maxItemsSingleWSCallField, "250");
        ((Spinner) tab.findViewById(R.id.cardReaderTypeListBox)).setSelection(0);
        ((Spinner) tab.findViewById(R.id.functionalityTypeListBox)).setSelection(1);
        ((Spinner) tab.findViewById(R.id.screenTypeListBox)).setSelection(0);
        ((Spinner) tab.findViewById(R.id.screenOrientationTypeListBox)).setSelection(0);
        ((CheckBox) tab.findViewById(R.id.isCECSelectionField)).setChecked(false);

        click(tab, R.id.saveAppConfigDetails);

        // The save confirms with the AppConfigSaveMessage string before any key is checked.
        assertEquals(tab.getString(R.string.AppConfigSaveMessage),
                dialogMessage());
        assertEquals("127.0.0.2:9090", prefs.getSharedPreferenceValue(2));
        assertEquals("CUST2", prefs.getSharedPreferenceValue(15));
        assertEquals("250", prefs.getSharedPreferenceValue(109));
        // Spinners are stored as item text, not as position: card reader position 0 becomes "LF
        // Wedge" and functionality position 1 becomes "Game Machine". The unchecked CEC box is
        // stored as the string "false".
        assertEquals("LF Wedge", prefs.getSharedPreferenceValue(20));
        assertEquals("Game Machine", prefs.getSharedPreferenceValue(21));
        assertEquals("false", prefs.getSharedPreferenceValue(65));

        // the next screen opens with the saved screen type (Black) and orientation (Landscape)
        AppConfigurationActivity next = Robolectric.buildActivity(AppConfigurationActivity.class).setup().get();
        // AppTheme is looked up in the library's R class, not the app's. A new activity is built
        // so that the theme and orientation applied at creation are the saved ones.
        assertEquals(com.talrero.parafaithhlibrary.R.style.AppTheme, (int) shadowOf(next).callGetThemeResId());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());

        // exit goes back to the launch screen; Back only shows the message
        next.findViewById(R.id.exitAppConfigDetails).performClick();
        // The launch screen is named here by string, so renaming LaunchActivity breaks this check
        // at run time rather than at compile time.
        Intent exit = shadowOf(next).getNextStartedActivity();
        assertEquals("com.talrero.maintenancehandheldapp.LaunchActivity", exit.getComponent().getClassName());
        next.onBackPressed();
        assertEquals(next.getString(R.string.BackButtonMessage),
                dialogMessage());
        // The activity must not be finishing after Back, which keeps Back blocked on this screen.
        assertFalse(next.isFinishing());
    }

    @Test
    public void saveAsNonManagerKeepsDisabledFields() throws Exception {
        // An empty role flag counts as non-manager, the same as "N".
        prefs.saveSharedPrefProperty(6, "");
        // With 500 preset, the 1000 default is not applied on load, so the later check tells a
        // kept value apart from a default.
        prefs.saveSharedPrefProperty(109, "500");
        AppConfigurationActivity tab = openApplicationTab(openConfiguration());
        setText(tab, R.id.ipAddressEntryField, "127.0.0.3");
        setText(tab, R.id.customerCodeEntryField, "OTHER");
        setText(tab, R.id.maxItemsSingleWSCallField, "1");
        ((Spinner) tab.findViewById(R.id.cardReaderTypeListBox)).setSelection(0);

        click(tab, R.id.saveAppConfigDetails);

        // The address field is editable for everyone, so its new value is stored. The customer
        // code, max items and card reader were changed on screen but were disabled, so their keys
        // keep the seeded values.
        assertEquals("127.0.0.3", prefs.getSharedPreferenceValue(2));
        assertEquals("CUST1", prefs.getSharedPreferenceValue(15));
        assertEquals("500", prefs.getSharedPreferenceValue(109));
        assertEquals("HF NFC", prefs.getSharedPreferenceValue(20));
        assertEquals("Maintenance", prefs.getSharedPreferenceValue(21));
    }

    @Test
    public void managerOpensDatabaseViewerAndRunsQueries() throws Exception {
        prefs.saveSharedPrefProperty(6, "N");
        // The same RoboMenu is prepared twice, first as non-manager and then as manager, so the
        // item must be absent after the first call and present after the second.
        Menu menu = new RoboMenu(RuntimeEnvironment.getApplication());
        openConfiguration().onPrepareOptionsMenu(menu);
        assertNull(menu.findItem(R.id.performDbCrudOperations));

        prefs.saveSharedPrefProperty(6, "Y");
        ConfigurationActivity config = openConfiguration();
        config.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.performDbCrudOperations));
        // clickMenuItem returns true when the item was handled, and that handler must start
        // AndroidDatabaseManager; the captured intent is reused to build the viewer.
        assertTrue(shadowOf(config).clickMenuItem(R.id.performDbCrudOperations));
        Intent viewerIntent = shadowOf(config).getNextStartedActivity();
        assertEquals(AndroidDatabaseManager.class.getName(), viewerIntent.getComponent().getClassName());

        // A Users row is inserted through a separate MySQLiteHelper before the viewer opens, so
        // the query has a known row to return; closing the helper releases its connection.
        MySQLiteHelper helper = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        ContentValues user = new ContentValues();
        user.put("LoginId", "tech1");
        user.put("UserName", "Tech One");
        user.put(MySQLiteHelper.COLUMN_LASTUPDATEDBY, "admin");
        user.put(MySQLiteHelper.COLUMN_LASTUPDATEDDATE, "2026-01-01");
        helper.getWritableDatabase().insert("Users", null, user);
        helper.close();

        AndroidDatabaseManager viewer = Robolectric.buildActivity(AndroidDatabaseManager.class, viewerIntent).setup().get();
        // The viewer's views are reached by child index under the content frame: 0 is the query
        // box, 1 the run button, 2 the status line and 3 a container two levels above the result
        // table.
        ViewGroup main = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        EditText query = (EditText) main.getChildAt(0);
        View run = main.getChildAt(1);
        TextView status = (TextView) main.getChildAt(2);
        TableLayout table = (TableLayout) ((ViewGroup) ((ViewGroup) main.getChildAt(3)).getChildAt(0)).getChildAt(0);

        query.setText("select LoginId, UserName from Users");
        run.performClick();
        assertEquals("Success", status.getText().toString());
        // The two rows are a header at index 0 and the inserted user at index 1, whose cells
        // follow the selected column order.
        assertEquals(2, table.getChildCount());
        TableRow row = (TableRow) table.getChildAt(1);
        assertEquals("tech1", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("Tech One", ((TextView) row.getChildAt(1)).getText().toString());

        query.setText("select * from NoSuchTable");
        run.performClick();
        // The status carries SQLite's error text and is also passed as the assertion message, so a
        // failure shows what was reported. After the failed query the table has no rows, header
        // included.
        assertTrue(status.getText().toString(), status.getText().toString().contains("no such table"));
        assertEquals(0, table.getChildCount());
    }
}
