/*
 * Abstract typed wrapper over a SharedPreferences instance that subclasses supply. Each save opens
 * its own editor and commits synchronously. Getters return "", 0 or a caller default when a key is
 * missing, and doubles are stored as strings.
 */
package com.zalvono.androidclient.tdtuku;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public abstract class BaseConfig {
    protected SharedPreferences settings;

    protected BaseConfig(SharedPreferences settings) {
        super();
        this.settings = settings;
    }

    public void saveString(String tag, String content) {
        // commit writes synchronously; its boolean result is ignored, as in every save method
        // here.
        settings.edit().putString(tag, content).commit();
    }

    public void saveBoolean(String tag, boolean values) {
        settings.edit().putBoolean(tag, values).commit();
    }

    public void saveLong(String tag, long values) {
        settings.edit().putLong(tag, values).commit();
    }

    public String getString(String tag) {
        // A missing key yields an empty string.
        return settings.getString(tag, "");
    }

    public boolean getBoolean(String tag, boolean defult) {
        return settings.getBoolean(tag, defult);
    }

    public void saveInt(String tag, int value) {
        settings.edit().putInt(tag, value).commit();
    }

    public int getInt(String tag) {
        // A missing key yields 0, as in getLong.
        return settings.getInt(tag, 0);
    }

    public long getLong(String tag) {
        return settings.getLong(tag, 0);
    }

    public double getDouble(String tag) {
        // A missing or non-numeric value makes parseDouble throw; the exception is printed and 0
        // is returned.
        String value = getString(tag);
        double doubleValue = 0;
        try {
            doubleValue = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return doubleValue;
    }

    public void saveDouble(String tag, double value) {
        // Stored in Double.toString form, for example 1.5 becomes "1.5", which getDouble parses
        // back.
        saveString(tag, value + "");
    }

    public Editor getEditor() {
        // Returns a fresh editor; the caller must commit or apply its changes.
        return settings.edit();
    }

}
