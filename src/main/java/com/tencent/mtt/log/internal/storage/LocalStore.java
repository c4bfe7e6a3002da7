/*
 * Keeps one string under a fixed key in private shared preferences. Each save overwrites the last,
 * and load gives null if nothing was saved. apply writes in the background, so the value is
 * readable at once.
 */
package com.tencent.mtt.log.internal.storage;

import android.content.Context;

import com.tencent.mtt.log.internal.AppContext;

/** Keeps the serialized upload queue across restarts. */
public class LocalStore {
	private static final String PREFS = "logsdk_store";
	private static final String KEY_UPLOAD_COMMANDS = "upload_commands";

	public static void saveUploadCommands(String commands) {
		AppContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_UPLOAD_COMMANDS, commands).apply();
	}

	public static String loadUploadCommands() {
		return AppContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(KEY_UPLOAD_COMMANDS, null);
	}
}
