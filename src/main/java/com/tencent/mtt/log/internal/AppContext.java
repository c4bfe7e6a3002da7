/*
 * Holds one process-wide application Context that initContext stores and getAppContext returns to
 * the rest of the SDK; it stays null until initContext succeeds.
 */
package com.tencent.mtt.log.internal;

import android.content.Context;

import com.tencent.mtt.log.internal.error.SdkException;

public class AppContext {
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Saves the application context of the given context.
	 *
	 * @param context
	 * any context of the application
	 */
	static void initContext(Context context) throws SdkException {
		if (context == null) {
			throw new SdkException(7001, "INIT_ERROR_CONTEXT_NULL");
		}
		// Keeping the application context rather than the one passed in lets callers hand over any
		// context, such as an Activity, without this static field keeping it alive.
		AppContext.appContext = context.getApplicationContext();
	}
}
