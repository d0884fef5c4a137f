/*
 * Keeps an auth token and an API key in a private SharedPreferences file behind one shared
 * instance. init must run with a Context before get, which otherwise throws. The getters return an
 * empty string for a missing or cleared value.
 */
package com.soldarel.connect.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ApplicationPreferences {
    private final static String KEY_AUTH_TOKEN = "KEY_AUTH_TOKEN";
    private final static String KEY_API_KEY = "KEY_API_KEY";

    private final SharedPreferences sharedPrefs;
    private static ApplicationPreferences instance;

    /**
     * For example "com.soldarel.connect.util.ApplicationPreferences.prefs".
     */
    private static String spFileKey = ApplicationPreferences.class.getName() + ".prefs";

    private ApplicationPreferences(Context context) {
        this.sharedPrefs = context.getSharedPreferences(spFileKey,
                Context.MODE_PRIVATE);
    }

    /**
     * Each call replaces the previous instance, so later get calls use the file opened from the
     * newest Context.
     */
    public static void init(Context context) {
        instance = new ApplicationPreferences(context);
    }

    public static ApplicationPreferences get() {
        if (instance == null) {
            throw new IllegalStateException(
                    "ApplicationPreferences should be initialized by calling init()");
        }
        return instance;
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so an
     * immediate getter call already sees the new value.
     */
    private void setStringValue(String key, String value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getAuthToken() {
        return sharedPrefs.getString(KEY_AUTH_TOKEN, "");
    }

    public void setAuthToken(String token) {
        setStringValue(KEY_AUTH_TOKEN, token);
    }

    public String getApiKey() {
        return sharedPrefs.getString(KEY_API_KEY, "");
    }

    public void setApiKey(String apiKey) {
        setStringValue(KEY_API_KEY, apiKey);
    }

    /**
     * Both removals share one editor, so they are applied together in a single apply.
     */
    public void clearPreferences() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove(KEY_AUTH_TOKEN);
        editor.remove(KEY_API_KEY);
        editor.apply();
    }
}
