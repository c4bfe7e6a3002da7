/*
 * Lines wait in a lock-free queue, and flushPosted lets at most one flush task be pending at a
 * time. Nothing is written before start. While paused, flushes return at once, and
 * setPaused(false) or a later write posts a new one. flush and setPaused share fileLock, which
 * lets a pause wait out a write in progress.
 */
package com.tencent.mtt.log.internal.write;

import android.util.Log;

import com.tencent.mtt.log.internal.file.LogFileManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The writer thread. Any thread queues lines; this one thread appends them to the current log
 * file. Upload packing is posted here too, so log files are never moved while being written.
 * Paused, it holds the lines back (an upload is zipping or moving files) until resumed.
 */
public class LogWriter {
	private static final ExecutorService thread = Executors.newSingleThreadExecutor(runnable -> {
		Thread t = new Thread(runnable, "LogSDKWriter");
		// Daemon, so the writer never keeps the process alive.
		t.setDaemon(true);
		return t;
	});
	private static final Queue<String> lines = new ConcurrentLinkedQueue<>();
	private static final AtomicBoolean flushPosted = new AtomicBoolean(false);
	private static final Object fileLock = new Object();
	private static volatile boolean started;
	private static volatile boolean paused;

	static void start() {
		started = true;
		flushLater();
	}

	public static void write(String line) {
		lines.add(line);
		flushLater();
	}

	public static void post(Runnable task) {
		thread.execute(task);
	}

	/** Pausing waits for a write in progress, so on return no log file is being written. */
	public static void setPaused(boolean pause) {
		synchronized (fileLock) {
			paused = pause;
		}
		flushLater();
	}

	private static void flushLater() {
		// Only the caller that flips flushPosted from false posts a flush; the others rely on that
		// pending one to drain their lines.
		if (started && !paused && flushPosted.compareAndSet(false, true)) {
			thread.execute(LogWriter::flush);
		}
	}

	private static void flush() {
		// Cleared before draining, so a line queued during the drain posts another flush instead
		// of being stranded.
		flushPosted.set(false);
		synchronized (fileLock) {
			// A flush posted just before a pause finds paused set and leaves the lines queued.
			if (paused || lines.isEmpty()) {
				return;
			}
			try (Writer out = new OutputStreamWriter(
					new FileOutputStream(LogFileManager.getCurrentLogFile(), true), StandardCharsets.UTF_8)) {
				for (String line; (line = lines.poll()) != null; ) {
					out.write(line);
				}
			}
			catch (IOException e) {
				// Reported through android.util.Log directly; LogFacade would queue another line
				// into this same writer.
				Log.e("LOGSDK_LogWriter", "write failed", e);
			}
		}
	}
}
