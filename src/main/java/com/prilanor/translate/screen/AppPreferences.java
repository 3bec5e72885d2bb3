/*
 * Wraps the app's default SharedPreferences. The getters return 0, an empty string or false when a
 * key is absent. Each put writes one value through its own editor with apply, which saves in the
 * background. Puts reject a null key, and putString also rejects a null value, by throwing a
 * NullPointerException before anything is written.
 */
package com.prilanor.translate.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {

    private String emptyDefault = "";
    private SharedPreferences prefs;

    public AppPreferences(Context context) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putInt(String key, int value) {
        requireKey(key);
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        requireKey(key);
        requireValue(value);
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        requireKey(key);
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Throws with no message. Only the put methods call it; the getters pass keys through
     * unchecked.
     */
    public void requireKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }

    public void requireValue(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

}
