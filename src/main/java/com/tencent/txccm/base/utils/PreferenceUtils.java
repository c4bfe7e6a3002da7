/*
 * Static get and put helpers over SharedPreferences, where key names the preference file and name
 * the entry inside it. Writes use commit, so they finish synchronously on the calling thread. A
 * null Context turns writes into no-ops and makes reads return the given default.
 */
package com.tencent.txccm.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	public static void putInt(Context context, String key, String name, int value) {
		if (context != null) {
			// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by the calling app.
			SharedPreferences preferences = context.getSharedPreferences(key, 0);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(name, value);
			edit.commit();
		}
	}
    public static int getInt(Context context, String key, String name, int defValue) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(key, 0);
            // Reading an entry stored with another type throws ClassCastException; for example,
            // getInt on a value saved by putLong.
            return preferences.getInt(name, defValue);
        }
		return defValue;
	}
	public static void putLong(Context context, String key, String name, long value) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(key, 0);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putLong(name, value);
			edit.commit();
		}
	}
    public static long getLong(Context context, String key, String name, long defValue) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(key, 0);
            return preferences.getLong(name, defValue);
        }
		return defValue;
	}	
	public static void putString(Context context, String key, String name, String value) {
		if (context != null) {
			SharedPreferences preferences = context.getSharedPreferences(key, 0);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString(name, value);
			edit.commit();
		}
	}
    public static String getString(Context context, String key, String name, String defValue) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(key, 0);
            return preferences.getString(name, defValue);
        }
		return defValue;
	}
	public static void clear(Context context, String key) {
		if (context != null) {
			// Removes every entry in the named file rather than the file itself, and commits at
			// once.
			context.getSharedPreferences(key, 0).edit().clear().commit();
		}
	}
}
