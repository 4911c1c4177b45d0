/*
 * Wraps one private SharedPreferences file with string and boolean accessors that default to ""
 * and false. Every access goes through prefs(), which opens the file on first use, so callers need
 * no setup. Setting preferences to null forces a reopen on the next call.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import torrovia.android.v3bizgaze.Utils.MyApplication;

/**
 * The app's settings in one SharedPreferences file, opened on the application the first time
 * they are used.
 */
public class PrefsHelper {
    public static SharedPreferences preferences;

    public static void init() {
        preferences = MyApplication.instance.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        if (preferences == null) {
            init();
        }
        return preferences;
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply writes to disk asynchronously, but the next get sees the new value at once.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
