/*
 * Formats one line per call, stamped with the current time, process id and thread id.
 */
package com.tencent.mtt.log.internal.write;

import android.os.Process;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One log line as the log files hold it: "time pid-tid L/tag: msg". */
public class LogLineFormatter {
	private static final String LEVELS = "VDIWEA";

	/** level is an android.util.Log priority, 2 (VERBOSE) to 7 (ASSERT). */
	public static String format(int level, String tag, String msg) {
		// Level 2 maps to index 0, so 4 (INFO) gives 'I'. Values outside 2..7 get '?'.
		char letter = level >= 2 && level <= 7 ? LEVELS.charAt(level - 2) : '?';
		// A fresh SimpleDateFormat on each call keeps concurrent callers from sharing one
		// formatter.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " +
				Process.myPid() + "-" + Process.myTid() + " " + letter + "/" + tag + ": " + msg + "\n";
	}
}
