/*
 * Wraps one private SharedPreferences file, named at construction, with typed getters and setters;
 * subclasses add their own keys. Each call fetches the preferences from the context again, so the
 * only state kept here is the name, mode and context.
 */
package com.zaltatro.framework.component.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PreferencesStore {

    private String prefsName;
    private int mode;
    private Context context;

    public PreferencesStore(Context context, String typeorname) {
        this.context = context;
        this.prefsName = typeorname;
        this.mode = Context.MODE_PRIVATE;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(prefsName, mode);
    }

    /**
     * Getters return defaultValue when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Each put opens its own editor and commits synchronously, returning whether the write
     * succeeded, so several puts mean several separate disk writes.
     */
    public boolean putString(String key, String value) {
        return getPreferences().edit().putString(key, value).commit();
    }

    public boolean putInt(String key, int value) {
        return getPreferences().edit().putInt(key, value).commit();
    }

    public boolean putLong(String key, long value) {
        return getPreferences().edit().putLong(key, value).commit();
    }

    public boolean putBoolean(String key, boolean value) {
        return getPreferences().edit().putBoolean(key, value).commit();
    }
}
