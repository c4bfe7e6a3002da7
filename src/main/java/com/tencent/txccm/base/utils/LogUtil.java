/*
 * Routes log messages either to logcat plus dated local files or to LogSdk, depending on the mode
 * chosen at initialisation. initWithTag must run first because it sets the static switches. Until
 * then mode is null, and logDebug, logInfo, logError and logException write nothing. In DEFAULT
 * mode, file lines are formatted and appended on one background thread into the log directory, and
 * stale logs are removed at start. Also derives a device identifier from the CPU serial and can
 * trigger a LogSdk upload.
 */
package com.tencent.txccm.base.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import app.prefs.CrashLogger;
import vendor.common.log.sdk.api.LogSdk;
import vendor.common.log.sdk.api.UploadConfig;
import logsdk.base.common.core.model.UploadListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogUtil {
    /**
     * Threshold for file output in DEFAULT mode: debug lines need at least 2 and info lines at
     * least 4. Error lines and logcat output ignore it.
     */
    private static int     level;
    private static boolean fileLogEnabled= true;
    private static boolean logcatEnabled;
    private static Mode    mode;

    /**
     * @param mode               选择日志的模式，包含默认模式（自实现写文件本地输出）和{@link LogUtil.Mode#LOG_SDK}，
     *                           此方法使用的 tag 为 "0000000000000000"，需要指定 tag 时请使用{@link #initWithTag}。
     */
    public static void init(Context context, boolean logcatEnabled, int level, boolean fileLogEnabled, boolean installCrashLogger, Mode mode) {
        initWithTag(context, logcatEnabled, level, fileLogEnabled, installCrashLogger, mode,"0000000000000000");

    }

    public static void initWithTag(Context context, boolean logcatEnabled, int level, boolean fileLogEnabled, boolean installCrashLogger, Mode mode, String tag) {
        LogUtil.logcatEnabled = logcatEnabled;
        LogUtil.level = level;
        LogUtil.fileLogEnabled = fileLogEnabled;
        logTag = tag;
        LogUtil.mode = mode;
        if (installCrashLogger) {
            CrashLogger.install();
        }
        //默认模式：本地写日志文件
        if (mode == Mode.DEFAULT) {
            // The executor is created at most once, on the first DEFAULT initialisation that has
            // file logging on.
            if (executor == null) {
                if (fileLogEnabled) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
            logDir = StorageUtils.getStoragePath(context) + File.separator + "log";
            // This runs after logDir is set because it reads that path.
            cleanOldLogs();
        }else if (mode==Mode.LOG_SDK){
            // getTag() returns the tag assigned above, so LogSdk is initialised with it. setTag
            // then also passes it to LogSdk.setUserTag.
            LogSdk.init(context, context.getPackageName(), CommonUtils.getVersionName(context), getTag());
            LogSdk.start();
            LogSdk.setConsoleEnabled(LogUtil.logcatEnabled);
            setTag(tag);
        }
    }

    public static void logException(String tag, Exception ex, Object... msg) {
        if (mode==Mode.DEFAULT){
            // Logcat and file output are decided independently, so either, both or neither may
            // run.
            if (logcatEnabled) {
                StringBuilder msgb = new StringBuilder();
                for (Object s : msg) {
                    msgb.append(s);
                }
                Log.e("TXCCM-" + tag, msgb.toString(), ex);
            }
            if (fileLogEnabled) {
                StackTraceElement[] frames = ex.getStackTrace();
                // Packs the messages, then ex.toString(), then each stack frame into one array.
                // For example, two messages and three frames give six slots, with the exception at
                // index 2 and frames at 3 to 5. enqueueWrite marks each frame with a tab and "at".
                Object[] parts = new Object[msg.length + 1 + frames.length];
                System.arraycopy(msg, 0, parts, 0, msg.length);
                parts[msg.length] = ex.toString();
                System.arraycopy(frames, 0, parts, msg.length + 1, frames.length);
                enqueueWrite(tag, "E:", parts);
            }
        }else if (mode==Mode.LOG_SDK){
            StringBuilder msgb = new StringBuilder();
            for (Object s : msg) {
                msgb.append(s);
            }
            LogSdk.exception("TXCCM-" + tag, ex);
        }

    }

    /**
     * Formats and appends one line off the calling thread. The single thread keeps lines in
     * submission order. The executor must already exist, which means DEFAULT mode was initialised
     * with file logging on. In LOG_SDK mode the line goes to LogSdk instead.
     */
    public static void enqueueWrite(final String tag, final String prefix, final Object... msg) {
        // In LOG_SDK mode the joined prefix and parts go to LogSdk.debug on the calling thread,
        // whatever the prefix.
        if (mode == Mode.LOG_SDK) {
            StringBuilder msgb = new StringBuilder().append(prefix);
            for (Object s : msg) {
                msgb.append(s);
            }
            LogSdk.debug(tag, msgb.toString());
            return;
        }
        // The timestamp is taken inside the task, so it records when the line is written, not when
        // it was queued.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                // For prefix "D:", tag "TXCCM-Net" and one message "connected", this produces the
                // formatted time, a space, then "D:TXCCM-Net connected". Message parts are joined
                // with no separator.
                sb.append(DateFormat.format("yyyy-MM-dd hh:mm:ss", new Date()));
                sb.append(" ");
                sb.append(prefix);
                sb.append(tag);
                sb.append(" ");
                for (Object s : msg) {
                    if (s instanceof StackTraceElement) {
                        sb.append("\t at ");
                    }
                    sb.append(s);
                }
                writeToFile(sb.toString());
            }
        });
    }

    public static void logDebug(String tag, Object... msg) {
        // Logcat prints every call, while the file copy is filtered by level through writeDebug.
        if (mode==Mode.DEFAULT){
            if (logcatEnabled) {
                StringBuilder msgb = new StringBuilder();
                for (Object s : msg) {
                    msgb.append(s);
                }
                Log.d("TXCCM-" + tag, msgb.toString());
            }
            if (fileLogEnabled) {
                // File lines carry the same TXCCM- tag prefix as logcat.
                writeDebug("TXCCM-" + tag, msg);
            }
        }else if (mode==Mode.LOG_SDK){
            StringBuilder msgb = new StringBuilder();
            for (Object s : msg) {
                msgb.append(s);
            }
            LogSdk.debug("TXCCM-" + tag, msgb.toString());
        }
    }

    private static ExecutorService executor;
    private static String logTag;

    private static String getTag() {
        return logTag;
    }

    private static void setTag(String tag) {
        logTag = tag;
        LogSdk.setUserTag(tag);
    }

    private static void writeDebug(String tag, Object... msg) {
        if (level >= 2) {
            enqueueWrite(tag, "D:", msg);
        }
    }

    public static void writeInfo(String tag, Object... msg) {
        if (level >= 4) {
            enqueueWrite(tag, "I:", msg);
        }
    }

    /**
     * Deletes the whole log directory, contents first, once its last-modified time is more than
     * seven days (7 × 86,400,000 ms) old. A missing directory reports lastModified 0, so it passes
     * the age test, and its delete simply returns false. Exceptions are swallowed so
     * initialisation continues.
     */
    private static void cleanOldLogs() {
        try {
            File logFolder = new File(logDir);
            long lastModified = logFolder.lastModified();
            if (System.currentTimeMillis() - lastModified > 7 * 86400000L) {
                if (logFolder.isDirectory()) {
                    if (!logFolder.isDirectory()) {
                        return;
                    }

                    File[] files = logFolder.listFiles();
                    // Files are deleted directly and subdirectories through deleteRecursive, so
                    // the folder is empty before its own delete.
                    for (File f : files) {
                        if (!f.isDirectory()) {
                            f.delete();
                        } else if (f.isDirectory()) {
                            deleteRecursive(f.getAbsolutePath());
                        }
                    }
                }
                logFolder.delete();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Removes a directory tree depth first, because File.delete cannot remove a non-empty
     * directory. Any exception stops the walk silently, and the method returns true in every case.
     */
    private static boolean deleteRecursive(String fileDirectoryPath) {
        try {
            File file = new File(fileDirectoryPath);
            if (file.isDirectory()) {
                if (!file.isDirectory()) {
                    return true;
                }

                File[] files = file.listFiles();
                for (File f : files) {
                    if (!f.isDirectory()) {
                        f.delete();
                    } else if (f.isDirectory()) {
                        deleteRecursive(f.getAbsolutePath());
                    }
                }
            }
            file.delete();
        } catch (Exception e) {
        }
        return true;
    }

    public static void writeError(String tag, Object... msg) {
        // Unlike writeDebug and writeInfo, this queues error lines regardless of level.
        enqueueWrite(tag, "E:", msg);
    }

    public static void logError(String tag, Object... msg) {
        if (mode==Mode.DEFAULT){
            if (logcatEnabled) {
                StringBuilder msgb = new StringBuilder();
                for (Object s : msg) {
                    msgb.append(s);
                }
                Log.e("TXCCM-" + tag, msgb.toString());
            }
            if (fileLogEnabled) {
                writeError("TXCCM-" + tag, msg);
            }
        }else if (mode==Mode.LOG_SDK){
            StringBuilder msgb = new StringBuilder();
            for (Object s : msg) {
                msgb.append(s);
            }
            LogSdk.error("TXCCM-" + tag, msgb.toString());
        }
    }

    public static void logInfo(String tag, Object... msg) {
        if (mode==Mode.DEFAULT){
            if (logcatEnabled) {
                StringBuilder msgb = new StringBuilder();
                for (Object s : msg) {
                    msgb.append(s);
                }
                Log.i("TXCCM-" + tag, msgb.toString());
            }
            if (fileLogEnabled) {
                writeInfo("TXCCM-" + tag, msg);
            }
        }else if (mode==Mode.LOG_SDK){
            StringBuilder msgb = new StringBuilder();
            for (Object s : msg) {
                msgb.append(s);
            }
            LogSdk.info("TXCCM-" + tag, msgb.toString());
        }
    }


    public static String getCpuSerial() {
        // This value is returned unchanged when /proc/cpuinfo cannot be read or yields no Serial
        // line.
        String cpuSerial = "797131011301142";

        try {
            Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader is = new InputStreamReader(process.getInputStream());
            LineNumberReader reader = new LineNumberReader(is);

            String line;
            // Reads at most 99 lines and returns the trimmed text after the first colon of the
            // first line containing "Serial". For example, "Serial : abc123" gives "abc123".
            for (int index = 1; index < 100; ++index) {
                line = reader.readLine();
                if (line == null) {
                    return cpuSerial;
                }

                if (line.indexOf("Serial") > -1) {
                    return line.substring(line.indexOf(":") + 1, line.length()).trim();
                }
            }
        } catch (IOException e) {
            logException("", e);
        }
        return cpuSerial;
    }

    private static String deviceId;

    public static String getDeviceId() {
        // The identifier is computed once and cached for the rest of the process.
        if (deviceId == null) {
            String cpu_info = getCpuSerial();
            if (logcatEnabled) {
                Log.d("CFT", "--------------cpu_info=" + cpu_info);
            }
            // A length over 8 keeps every index below in range, the smallest being length - 7. The
            // result is 16 characters taken from fixed positions. For length 16 the indices are 0,
            // 15, 8, 5, 1, 14, 6, 2, 13, 9, 12, 0, 11, 10, 12, 13.
            if (cpu_info != null && cpu_info.length() > 8) {

                deviceId = "" + cpu_info.charAt(0) +
                        cpu_info.charAt(cpu_info.length() - 1) + cpu_info.charAt(cpu_info.length() / 2) +
                        cpu_info.charAt(cpu_info.length() / 3) + cpu_info.charAt(cpu_info.length() % 3) +
                        cpu_info.charAt(cpu_info.length() - 2) + cpu_info.charAt((cpu_info.length() * 2) / 5) +
                        cpu_info.charAt((cpu_info.length() * 2) % 5) +
                        cpu_info.charAt(cpu_info.length() - 3) + cpu_info.charAt(cpu_info.length() - 7) +
                        cpu_info.charAt((cpu_info.length() * 4) / 5) +
                        cpu_info.charAt((cpu_info.length() * 3) % 8) +
                        cpu_info.charAt((cpu_info.length() * 5) / 7) +
                        cpu_info.charAt(cpu_info.length() - 6) + cpu_info.charAt(cpu_info.length() - 4) +
                        cpu_info.charAt((cpu_info.length() * 5) / 6);
            } else {
                // Serials of 8 characters or fewer, or null, fall back to this constant.
                deviceId = "0000000000000000";
            }
        }
        return deviceId;
    }

    private static String logDir;

    private static void writeToFile(String s) {
        // This computes and caches deviceId on the writer thread before the first write.
        getDeviceId();
        File file;
        FileWriter fileWriter = null;
        try {
            file = new File(logDir);
            if (!file.exists()) {
                // mkdirs recreates the directory, for instance after cleanOldLogs removed it.
                file.mkdirs();
            }
            long time = System.currentTimeMillis();
            // The file name comes from DateFormatter.formatDate(time) and the file is opened in append
            // mode, so lines whose times format to the same name share a file.
            File logFile = new File(file, DateFormatter.formatDate(time));
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Opening in append mode keeps the earlier lines already in the file.
            fileWriter = new FileWriter(logFile, true);
            fileWriter.write(s);
            fileWriter.write("\n");
            fileWriter.flush();
        } catch (IOException e) {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ignore) {
                }
            }
        }finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Requests an upload of logs tagged TXCCM through LogSdk. The callback writes one logcat line
     * when logcatEnabled, whatever ret it receives.
     */
    public static void uploadLog() {
        UploadConfig config = new UploadConfig();
        config.setTag("TXCCM");
        config.setEnabled(true);
        LogSdk.upload(config, new UploadListener() {
            @Override
            public void onUploadResult(int ret, String msg) {
                if (logcatEnabled) {
                    Log.d("TXCCM", "upload log success!");
                }
            }
        });
    }

    /**
     * DEFAULT writes to logcat and local files, while LOG_SDK forwards every call to LogSdk.
     */
    public enum Mode {
        LOG_SDK, DEFAULT
    }
}
