/*
 * Keeps app settings in a shared-preference file whose name comes from a string resource, and
 * seeds four settings with resource defaults. A single lazily created instance holds the
 * preference file and one editor that every write reuses, and each write is applied
 * asynchronously. PreferenceHelper must already have a context before the first getInstance call.
 */
package com.quatelin.payment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import routematch.payment.R;

public final class SettingUtil {
    private final @NonNull SharedPreferences mSettings;
    private final @NonNull SharedPreferences.Editor mEditor;
    private final @NonNull Context mContext;

    private static SettingUtil sInstance;

    /**
     * Only the first context passed matters, and its application context is kept for resource
     * lookups.
     */
    public static SettingUtil getInstance(@NonNull Context context) {
        if (sInstance == null) {
            Context appContext = context.getApplicationContext();
            String preferencesName = appContext.getString(R.string.key_settings);
            sInstance = new SettingUtil(appContext, preferencesName);
        }
        return sInstance;
    }

    SettingUtil(@NonNull Context context, @NonNull String preferencesName) {
        mContext = context;

        mSettings = PreferenceHelper.getPreference(preferencesName);
        // For each of the four keys, the stored value, or the resource default if there is none,
        // is written back. Existing settings survive and only missing ones are filled; for
        // example, a saved port stays as it is while an unset timeout gets the resource value.
        mEditor = mSettings.edit();
        // Loads default values
        mEditor.putString(mContext.getString(R.string.key_agency_designator),
                mSettings.getString(mContext.getString(R.string.key_agency_designator),
                mContext.getString(R.string.agency_designator)));
        mEditor.putString(mContext.getString(R.string.key_card_reader_ip_addr),
                mSettings.getString(mContext.getString(R.string.key_card_reader_ip_addr),
                mContext.getString(R.string.card_reader_ip_addr)));
        mEditor.putString(mContext.getString(R.string.key_card_reader_port),
                mSettings.getString(mContext.getString(R.string.key_card_reader_port),
                mContext.getString(R.string.card_reader_port)));
        mEditor.putString(mContext.getString(R.string.key_card_reader_timeout),
                mSettings.getString(mContext.getString(R.string.key_card_reader_timeout),
                mContext.getString(R.string.card_reader_timeout)));
        mEditor.apply();
    }

    /**
     * Unlike the constructor, this overwrites all four settings with the resource defaults and
     * discards saved values; other keys are left alone.
     */
    public void resetSetting() {
        mEditor.putString(mContext.getString(R.string.key_agency_designator),
                mContext.getString(R.string.agency_designator));
        mEditor.putString(mContext.getString(R.string.key_card_reader_ip_addr),
                mContext.getString(R.string.card_reader_ip_addr));
        mEditor.putString(mContext.getString(R.string.key_card_reader_port),
                mContext.getString(R.string.card_reader_port));
        mEditor.putString(mContext.getString(R.string.key_card_reader_timeout),
                mContext.getString(R.string.card_reader_timeout));
        mEditor.apply();
    }

    public void updateSetting(String key, String value) {
        mEditor.putString(key, value);
        mEditor.apply();
    }

    public void updateSetting(String key, boolean bool) {
        mEditor.putBoolean(key, bool);
        mEditor.apply();
    }

    /**
     * The second argument is the fallback returned when the key is absent.
     */
    public String getSetting(String key, String value) {
        return mSettings.getString(key, value);
    }

    public Boolean getSettingBool(String key, Boolean value) {
        return mSettings.getBoolean(key, value);
    }

}
