/*
 * Reads and writes string and boolean values in one app-private preferences file named by
 * PREF_FILE_NAME, so every instance, whatever context made it, shares the same stored values.
 * Getters return the given default when a key is absent.
 */
package com.quatelin.rm_agency_info;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.Map;

/**
 * Class to help manage shared preferences.
 */

public class PreferencesHelper {

    public static final String PREF_FILE_NAME = "com.quatelin.rm_agency_info.AGENCY_INFO_PREF_FILE";

    private final Context mContext;
    private final SharedPreferences mPref;

    public PreferencesHelper(Context context) {
        mContext = context;
        mPref = mContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void setSharedPreferenceString(@NonNull String key, @NonNull String value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(key, value);
        // apply changes the in-memory values at once and writes to disk in the background, so an
        // immediate read sees the new value but a process crash before the write can lose it.
        editor.apply();
    }

    public String getSharedPreferenceString(@NonNull String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public void delSharedPreference(@NonNull String key) {
        mPref.edit().remove(key).apply();
    }

    public void setSharedPreferenceBoolean(@NonNull String key, boolean value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getSharedPreferenceBoolean(@NonNull String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public SharedPreferences getSharedPreferences() {
        return mPref;
    }

    public Context getContext() {
        return mContext;
    }

    public void clear() {
        mPref.edit().clear().apply();
    }

    public Map<String, ?> getAll() {
        return mPref.getAll();
    }
}
