/*
 * Reads and writes the device's configured types through PreferencesHandler and reports Wi-Fi and
 * connection facts. Every getter reads its slot afresh, so a value saved by setCardReaderType or
 * the like is seen at once by later checks. The is... checks compare the stored text exactly with
 * one name; the ...Valid checks ask whether it is any listed name. setTheme and setAppOrientation
 * apply the stored screen settings to an activity and do nothing when the slot holds no known
 * name.
 */
package com.talrero.parafaithhlibrary.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.talrero.parafaithhlibrary.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Device settings and network facts. The reader, function, screen and orientation types are
 * stored through PreferencesHandler (slots 20 to 25), each as one of the names in its list.
 */
public class DeviceEnvironment {
    /**
     * Public and mutable: adding a name here changes what isCardReaderTypeValid accepts for every
     * caller.
     */
    public static ArrayList<String> cardReaderTypes = new ArrayList<String>(Arrays.asList("LF Wedge", "LF ESW", "LF A125", "HF NFC", "HF I2C"));
    public static ArrayList<String> functionTypes = new ArrayList<String>(Arrays.asList("Maintenance", "Game Machine"));
    /**
     * The order sets the ints getScreenType returns: Black is 0 and White is 1, so reordering
     * changes them.
     */
    public static ArrayList<String> screenTypes = new ArrayList<String>(Arrays.asList("Black", "White"));
    public static ArrayList<String> screenOrientationTypes = new ArrayList<String>(Arrays.asList("Landscape", "Portrait"));
    /**
     * Read only by the validity checks; the barcode and credit card slots have no setter here.
     */
    private static ArrayList<String> barcodeReaderTypes = new ArrayList<String>(Arrays.asList("PDA Broadcast", "TC70X"));
    private static ArrayList<String> creditCardReaderTypes = new ArrayList<String>(Arrays.asList("Mercury", "Element", "UniPay III", "iSMP4"));

    /**
     * Changing a slot number leaves values saved under the old number unread.
     */
    private static final int CARD_READER_TYPE = 20;
    private static final int FUNCTION_TYPE = 21;
    private static final int SCREEN_TYPE = 22;
    private static final int SCREEN_ORIENTATION_TYPE = 23;
    private static final int BARCODE_READER_TYPE = 24;
    private static final int CREDIT_CARD_READER_TYPE = 25;

    private Context context;
    private PreferencesHandler preferencesHandler;

    public DeviceEnvironment(Context context) throws DeviceEnvironmentException {
        if (context == null) {
            throw new DeviceEnvironmentException("No context for the device environment");
        }
        // Prefers the application context, so holding this object does not keep a passed activity
        // alive; the given context is kept only when no application context is returned.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        preferencesHandler = new PreferencesHandler(this.context);
    }

    /**
     * A read failure gives "", the same as a slot never written, so callers see both as unset.
     */
    private String getSetting(int key) {
        try {
            return preferencesHandler.getSharedPreferenceValue(key);
        } catch (PreferencesHandler.SavePreferencesException e) {
            return "";
        }
    }

    /**
     * Save failures are dropped without notice; a null value clears the slot.
     */
    private void saveSetting(int key, String value) {
        try {
            preferencesHandler.saveSharedPrefProperty(key, value);
        } catch (PreferencesHandler.SavePreferencesException e) {
            // The setting keeps its previous value
        }
    }

    // Card reader
    public String getCardReaderType() {
        return getSetting(CARD_READER_TYPE);
    }

    public void setCardReaderType(String cardReaderType) {
        saveSetting(CARD_READER_TYPE, cardReaderType);
    }

    public boolean isCardReaderTypeValid() {
        // An unset slot reads as "", which is not listed, so this is false until a listed name is
        // saved.
        return cardReaderTypes.contains(getCardReaderType());
    }

    public boolean isCardReaderLFWedge() {
        // compareTo(...) == 0 is an exact, case-sensitive match: "lf wedge" does not count.
        return getCardReaderType().compareTo("LF Wedge") == 0;
    }

    public boolean isCardReaderLFESW() {
        return getCardReaderType().compareTo("LF ESW") == 0;
    }

    public boolean isCardReaderLFA125() {
        return getCardReaderType().compareTo("LF A125") == 0;
    }

    public boolean isCardReaderHFNFC() {
        return getCardReaderType().compareTo("HF NFC") == 0;
    }

    public boolean isCardReaderHFI2C() {
        return getCardReaderType().compareTo("HF I2C") == 0;
    }

    // Function
    public String getFunctionType() {
        return getSetting(FUNCTION_TYPE);
    }

    public void setFunctionType(String functionType) {
        saveSetting(FUNCTION_TYPE, functionType);
    }

    public boolean isGameMachine() {
        // Any function type other than exactly "Game Machine", including unset, counts as not a
        // game machine.
        return getFunctionType().compareTo("Game Machine") == 0;
    }

    // Screen: the getters give the position in the list, -1 when unset
    public int getScreenType() {
        // For example "White" gives 1, while "" or any unlisted text gives -1.
        return screenTypes.indexOf(getSetting(SCREEN_TYPE));
    }

    public void setScreenType(String screenType) {
        saveSetting(SCREEN_TYPE, screenType);
    }

    public int getScreenOrientationType() {
        return screenOrientationTypes.indexOf(getSetting(SCREEN_ORIENTATION_TYPE));
    }

    public void setScreenOrientationType(String screenOrientationType) {
        saveSetting(SCREEN_ORIENTATION_TYPE, screenOrientationType);
    }

    /**
     * The stored orientation, or the one the device shows when none is stored.
     */
    public String getCurrentAppOrientation() {
        String orientation = getSetting(SCREEN_ORIENTATION_TYPE);
        // Only an empty slot falls back to the device; stored text that is not a listed name is
        // returned unchanged.
        if (orientation.compareTo("") == 0) {
            // Anything other than landscape in the configuration, including undefined, yields
            // "Portrait".
            orientation = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "Landscape" : "Portrait";
        }
        return orientation;
    }

    /**
     * Activity.setTheme affects only views created afterwards, so call this before the activity
     * sets its content view.
     */
    public void setTheme(Activity activity) {
        String screenType = getSetting(SCREEN_TYPE);
        if (screenType.compareTo("Black") == 0) {
            activity.setTheme(R.style.AppTheme);
        } else if (screenType.compareTo("White") == 0) {
            activity.setTheme(R.style.AppWhiteTheme);
        }
    }

    public void setAppOrientation(Activity activity) {
        // An unset or unknown orientation leaves the activity's requested orientation as it was.
        String orientation = getSetting(SCREEN_ORIENTATION_TYPE);
        if (orientation.compareTo("Landscape") == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation.compareTo("Portrait") == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // Barcode reader
    public boolean isBarcodeReaderTypeValid() {
        return barcodeReaderTypes.contains(getSetting(BARCODE_READER_TYPE));
    }

    public boolean isBarcodeReaderPDABroadcast() {
        return getSetting(BARCODE_READER_TYPE).compareTo("PDA Broadcast") == 0;
    }

    public boolean isBarcodeReaderTC70X() {
        return getSetting(BARCODE_READER_TYPE).compareTo("TC70X") == 0;
    }

    // Credit card reader
    public boolean isCreditCardReaderTypeValid() {
        return creditCardReaderTypes.contains(getSetting(CREDIT_CARD_READER_TYPE));
    }

    public boolean isCreditCardReaderTypeMercury() {
        return getSetting(CREDIT_CARD_READER_TYPE).compareTo("Mercury") == 0;
    }

    public boolean isCreditCardReaderTypeElement() {
        return getSetting(CREDIT_CARD_READER_TYPE).compareTo("Element") == 0;
    }

    public boolean isCreditCardReaderTypeUniPayIII() {
        return getSetting(CREDIT_CARD_READER_TYPE).compareTo("UniPay III") == 0;
    }

    public boolean isCreditCardReaderTypeISMP4() {
        return getSetting(CREDIT_CARD_READER_TYPE).compareTo("iSMP4") == 0;
    }

    // Network
    private WifiInfo getWifiInfo() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    public String networkUserReadableStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "DISCONNECTED";
        }
        // The text is the state's enum name, such as "CONNECTED" or "CONNECTING"; no active
        // network also gives "DISCONNECTED".
        return networkInfo.getState().toString();
    }

    public String getSSID() {
        return getWifiInfo().getSSID();
    }

    public String getIpAddress() {
        int ipAddress = getWifiInfo().getIpAddress();
        // The int holds the first octet in its lowest byte: 0x0500000A gives 10.0.0.5. Masking
        // with 0xFF keeps each octet in 0 to 255 even when the sign bit is set.
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
    }

    public String getMacId() {
        return getWifiInfo().getMacAddress();
    }

    /**
     * Thrown only by the constructor, for a null context.
     */
    public static class DeviceEnvironmentException extends Exception {
        private static final long serialVersionUID = 1L;

        public DeviceEnvironmentException(String msg) {
            super(msg);
        }
    }
}
