/*
 * Static hook that SdkEntry.init calls with the application context when isDebugBuild returns
 * true.
 */
package app.config;

import android.content.Context;

public class ContextInitializer {
	public static void initialize(Context context) {
	}
}
