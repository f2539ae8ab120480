package com.talrero.parafaithhlibrary.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrero.parafaithhlibrary.R;

import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the screens and the data classes.
 */
public class Utilities {

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * With the flag set the app's resources use the language named by the CECLanguage string,
     * otherwise the device's default language.
     */
    public static void setAppLocale(Context context, boolean isCECLanguage) {
        Resources resources = context.getResources();
        Locale locale = isCECLanguage ? new Locale(resources.getString(R.string.CECLanguage)) : Locale.getDefault();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * The first length bytes as upper case hex, two digits per byte.
     */
    public static String byte2HexStringFixedLength(byte[] bytes, int length) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < length; i++) {
            hexString.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return hexString.toString();
    }

    /**
     * A new unique id for a row created on this device.
     */
    public static String getDBUUID(Context context) {
        return UUID.randomUUID().toString();
    }
}
