/*
 * Keeps one lazily created preferences wrapper over the private file txccm_custom_url, holding a
 * single string under the key custom_url.
 */
package app.prefs;

import android.content.Context;

/**
 * The base URL saved for the custom server environment (3).
 */
public class CustomUrlPrefs extends SharedPrefs {
    private static CustomUrlPrefs instance;

    private CustomUrlPrefs(Context context) {
        super(context, "txccm_custom_url", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot each build an instance. The first caller's context is
     * kept, and later contexts are ignored.
     */
    public static synchronized CustomUrlPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new CustomUrlPrefs(context);
        }
        return instance;
    }

    public String getCustomUrl() {
        // Returns an empty string until saveCustomUrl has stored a value.
        return getString("custom_url", "");
    }

    public void saveCustomUrl(String url) {
        putString("custom_url", url);
    }
}
