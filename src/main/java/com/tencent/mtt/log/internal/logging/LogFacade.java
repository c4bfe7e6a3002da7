/*
 * Every level method funnels into log, which checks two independent switches: the volatile console
 * flag for logcat, and core initialization for the files. File lines are formatted by
 * LogLineFormatter and queued on LogWriter, so callers never wait for disk.
 */
package com.tencent.mtt.log.internal.logging;

import android.util.Log;

import com.tencent.mtt.log.internal.SdkLauncher;
import com.tencent.mtt.log.internal.write.LogLineFormatter;
import com.tencent.mtt.log.internal.write.LogWriter;

/**
 * Writes one log line to the log files, and to logcat when the console is on. Lines logged before
 * the SDK's core init go to logcat only.
 */
public class LogFacade {
	/**
	 * Off by default, so nothing reaches logcat until setConsoleEnabled(true).
	 */
	private static volatile boolean consoleEnabled = false;

	public static void setConsoleEnabled(boolean enabled) {
		consoleEnabled = enabled;
	}

	public static void debug(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void info(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	public static void warn(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	public static void error(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}

	public static void errorWithThrowable(String tag, String msg, Throwable t) {
		// The stack trace follows the message on its own lines within the same entry.
		log(Log.ERROR, tag, msg + "\n" + Log.getStackTraceString(t));
	}

	public static void errorWithThrowable(String tag, Throwable t) {
		log(Log.ERROR, tag, Log.getStackTraceString(t));
	}

	private static void log(int level, String tag, String msg) {
		if (consoleEnabled) {
			Log.println(level, tag, msg);
		}
		if (SdkLauncher.isCoreInitialized()) {
			LogWriter.write(LogLineFormatter.format(level, tag, msg));
		}
	}
}
