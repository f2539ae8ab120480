package com.talrero.parafaithhlibrary.framework;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Numbered settings slots kept in the app's SharedPreferences. Every value is a String and a slot
 * that was never written reads as "".
 */
public class PreferencesHandler {
    private static final String PREFERENCES_NAME = "TalreroPreferences";
    private SharedPreferences sharedPreferences;

    public PreferencesHandler(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getSharedPreferenceValue(int key) throws SavePreferencesException {
        try {
            return sharedPreferences.getString(String.valueOf(key), "");
        } catch (Exception e) {
            throw new SavePreferencesException("Preference " + key + " could not be read: " + e.getMessage());
        }
    }

    /**
     * A null value removes the slot, so it reads as "" again.
     */
    public void saveSharedPrefProperty(int key, String value) throws SavePreferencesException {
        if (!sharedPreferences.edit().putString(String.valueOf(key), value).commit()) {
            throw new SavePreferencesException("Preference " + key + " could not be saved");
        }
    }

    public static class SavePreferencesException extends Exception {
        private static final long serialVersionUID = 1L;

        public SavePreferencesException(String msg) {
            super(msg);
        }
    }
}
