/*
 * Opens named private shared-preference files from a context that is set once at start-up. It
 * remembers the last file opened, and the instance setters write into that file.
 */
package com.quatelin.payment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public final class PreferenceHelper {

    private static SharedPreferences mPref;
    private static Context mCtx;

    public static final String DRIVER_PREFERENCES = "Driver";

    public static void initPreference(Context context) {
        mCtx = context;
    }

    /**
     * initPreference must run before this, and after clear() calls fail until it runs again. Each
     * call also changes which file the setters write to.
     */
    public static SharedPreferences getPreference(String preference) {
        mPref = mCtx.getSharedPreferences(preference, Context.MODE_PRIVATE);
        return mPref;
    }

    public static SharedPreferences getDriverPreferences() {
        return getPreference(DRIVER_PREFERENCES);
    }

    public static void clear() {
        mCtx = null;
    }

    /**
     * Writes to whichever file getPreference opened most recently and applies the change
     * asynchronously.
     */
    public void setSharedPreferenceBoolean(@NonNull String key, boolean value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setSharedPreferenceInt(@NonNull String key, int value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void setSharedPreferenceString(@NonNull String key, @NonNull String value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
