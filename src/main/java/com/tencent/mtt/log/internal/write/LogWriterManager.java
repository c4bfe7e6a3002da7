/*
 * A singleton that records the file line format and lets writing begin. init only sets the
 * version. start lets LogWriter flush and doesn't depend on init.
 */
package com.tencent.mtt.log.internal.write;

/** Manages the log writer: which line format the files get, and when writing starts. */
public enum LogWriterManager {
	INSTANCE;

	/** Format 1: UTF-8 text lines as LogLineFormatter makes them. */
	private static final int FORMAT_VERSION = 1;

	private static volatile int formatVersion = 0;

	public static void init() {
		formatVersion = FORMAT_VERSION;
	}

	/** 0 until init has run. */
	public static int getFormatVersion() {
		return formatVersion;
	}

	/** Lines queued before this are written now. */
	public void start() {
		LogWriter.start();
	}
}
