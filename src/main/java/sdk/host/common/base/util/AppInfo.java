/*
 * Reads the host app's package name and version name from a Context. It finds the current
 * process's name by matching its pid in the activity manager's list of running processes.
 * isMainProcess compares these two names.
 */
package sdk.host.common.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/** Facts about the host app and the process the SDK runs in. */
public class AppInfo {
	public static String getPackageName(Context context) {
		return context == null ? null : context.getPackageName();
	}

	public static String getVersionName(Context context) {
		// A null context gives null, here and in getPackageName, instead of a
		// NullPointerException.
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The name of this process as the activity manager lists it, or null when it is not listed. */
	public static String getProcessName(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			// The loop finds this process by its pid; a list without it, or no list at all, ends
			// in the null below.
			int pid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid) {
					return process.processName;
				}
			}
		}
		return null;
	}

	/** The main process carries the package name as its process name. */
	public static boolean isMainProcess(Context context) {
		// A null process name fails equals, so an unlisted process counts as not main; a null
		// context gives false before any lookup.
		return context != null && context.getPackageName().equals(getProcessName(context));
	}
}
