package co.com.fentator.commons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Base of the app's settings classes. All of them read and write the default shared preferences,
 * the same file a settings screen edits.
 */
public class PreferencesHelper {

    protected SharedPreferences prefs;

    private Context context;

    public PreferencesHelper(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Context getContext() {
        return context;
    }

    public void setCfgString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setCfgInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void setCfgFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void setCfgLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void setCfgBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
