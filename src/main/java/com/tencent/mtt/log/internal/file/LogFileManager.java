/*
 * init must run first: it sets the static home folder and process part that every later call
 * reads, and getCurrentLogFile builds the writer's target from them. An upload runs
 * collectAttachments, then zipFilesForUpload, then deleteAttachments on success or moveAttachments
 * otherwise, and each step finds its folder through the command's lastUploadTime. File selection
 * depends on the name layout: process part first, type second to last, hour last. The match
 * helpers and isInTimeRange read those parts back through nameParts.
 */
package com.tencent.mtt.log.internal.file;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.mtt.log.internal.HostManager;
import com.tencent.mtt.log.internal.exception.LogSdkException;
import com.tencent.mtt.log.internal.logging.LogFacade;
import com.tencent.mtt.log.internal.push.PushCommand;
import com.tencent.mtt.log.internal.write.LogWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sdk.host.common.base.util.AppInfo;
import sdk.host.common.base.util.DateUtil;

/**
 * The log home and its files. Log files are named "process_type_time.qlog" (time: the hour they
 * start, DateUtil format); an upload moves the files it takes into "UploadFiles_lastUploadTime"
 * beside them, zips them to "lastUploadTime_log.dat.zip", and on success deletes the folder, on
 * failure moves the logs back.
 */
public class LogFileManager {
    private static final String TAG = "LOGSDK_LogFileManager";
    /** Type of the lines the writer writes; bit 1 of a command's logLevel asks for them. */
    private static final int LOG_TYPE_MAIN = 1;
    private static final String DEVICE_PROP_PREFIX = "deviceprops_";
    /**
     * Milliseconds. DAY turns the command's fractional day ratios into time; for example, 0.5 days
     * is 43,200,000 ms.
     */
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;

    /**
     * Set by init and read from the writer thread and any caller, hence volatile.
     */
    private static volatile File logHomeDir;
    private static volatile String processPart;

    public static void init(Context context) {
        File home = new File(context.getExternalFilesDir(null), "qlog");
        home.mkdirs();
        String process = AppInfo.getProcessName(context);
        // Colons and underscores become hyphens because the underscore separates name parts. For
        // example, "com.app:push" becomes "com.app-push", and nameParts(name)[0] stays the whole
        // process.
        processPart = (process == null ? context.getPackageName() : process).replace(':', '-').replace('_', '-');
        // Written after processPart, so a thread that reads a non-null volatile logHomeDir also
        // sees processPart.
        logHomeDir = home;
    }

    public static File getLogHomeDir() {
        return logHomeDir;
    }

    /** The file the writer appends to now: one per process and hour. */
    public static File getCurrentLogFile() {
        // Truncating to the hour sends every write within one hour to the same file; 14:37:05
        // becomes 14:00:00.
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        // The type 1 sits second to last, where matchesLogType reads it.
        return new File(logHomeDir, processPart + "_" + LOG_TYPE_MAIN + "_" + DateUtil.format(hour.getTime()) + ".qlog");
    }

    public static File getUploadLogDir(PushCommand config, File logHomeDir) {
        // Depends only on lastUploadTime, so every step for one command names the same folder.
        return new File(logHomeDir, "UploadFiles_" + config.lastUploadTime);
    }

    /**
     * Moves the logs the command asks for (date - beginDateRatio days to date + afterDateRatio
     * days) into its upload folder, writes the device properties there, and lists the folder,
     * newest first. Runs on the writer thread.
     */
    public static List collectAttachments(File logHomeDir, PushCommand config) throws Exception {
        File uploadDir = getUploadLogDir(config, logHomeDir);
        // An existing folder is reused, so files left there by an earlier call with the same
        // lastUploadTime are listed again.
        if (!uploadDir.isDirectory() && !uploadDir.mkdirs()) {
            throw new LogSdkException(8001, "can't create " + uploadDir);
        }
        long date = config.date.getTime();
        // Ratios are days and may be fractional. With date at noon, beginDateRatio 1 and
        // afterDateRatio 0.5 give a range from noon the day before to the following midnight.
        Date start = new Date(date - (long) (config.beginDateRatio * DAY));
        Date end = new Date(date + (long) (config.afterDateRatio * DAY));
        // listFiles gives null when the home can't be listed. Nothing is moved then, but the
        // device properties are still written.
        File[] logs = logHomeDir.listFiles(new QlogDateFilter(config, start, end));
        if (logs != null) {
            for (File log : logs) {
                // moveFile appends when the target exists, so a log already in the folder grows
                // instead of being replaced.
                moveFile(log, new File(uploadDir, log.getName()));
            }
        }
        writeDeviceProperties(uploadDir);
        // The list includes the properties file just written and anything left in the folder from
        // before.
        List files = new ArrayList(Arrays.asList(uploadDir.listFiles()));
        files.sort(new NewestFirstComparator());
        LogFacade.debug(TAG, "collectAttachments, " + files.size() + " files in " + uploadDir.getName());
        return files;
    }

    /**
     * Zips the command's attachments. The writer is paused from here until the upload's result is
     * handled, so the logs stay put while they are zipped, sent and moved.
     */
    public static File zipFilesForUpload(File logHomeDir, PushCommand config) throws LogSdkException {
        // Paused before the zip is opened; setPaused waits for a write in progress. Nothing in
        // this class resumes the writer, so queued lines wait until a caller calls
        // setPaused(false).
        LogWriter.setPaused(true);
        // The zip lies in the log home, outside the upload folder, so it is never one of its own
        // entries. An earlier zip with the same name is overwritten.
        File zip = new File(logHomeDir, config.lastUploadTime + "_log.dat.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (config.uploadFiles != null) {
                for (Object item : config.uploadFiles) {
                    // Items are cast to File. Folders and files that no longer exist are skipped.
                    File file = (File) item;
                    if (file.isFile()) {
                        // Entries use bare names. A second entry with the same name makes
                        // putNextEntry throw, which is reported as 8002.
                        out.putNextEntry(new ZipEntry(file.getName()));
                        Files.copy(file.toPath(), out);
                        out.closeEntry();
                    }
                }
            }
        } catch (IOException e) {
            throw new LogSdkException(8002, "zip failed: " + e.getMessage());
        }
        return zip;
    }

    /** After a refused or failed upload the logs go back to the log home. */
    public static void moveAttachments(File logHomeDir, PushCommand config) {
        // Each matching folder first returns the files moveLogFiles takes, then is deleted with
        // whatever else it still holds, such as the device properties.
        File[] folders = logHomeDir.listFiles(new UploadFolderFilter(config));
        if (folders != null) {
            for (File folder : folders) {
                moveLogFiles(folder, logHomeDir);
                deleteTree(folder);
            }
        }
    }

    public static void deleteAttachments(File logHomeDir, PushCommand config) {
        File[] folders = logHomeDir.listFiles(new UploadFolderFilter(config));
        if (folders != null) {
            for (File folder : folders) {
                deleteTree(folder);
            }
        }
    }

    /** Moves the log files of one folder into another; a file of the same name gets them appended. */
    public static void moveLogFiles(File from, File to) {
        // A missing or unreadable source gives null and returns before the target is created.
        File[] logs = from.listFiles(new LogNameFilter());
        if (logs == null) {
            return;
        }
        to.mkdirs();
        for (File log : logs) {
            moveFile(log, new File(to, log.getName()));
        }
    }

    public static void removeLogsOutOfDate() {
        // Before init logHomeDir is null and nothing is deleted. Matching folders are removed with
        // their contents.
        File[] expired = logHomeDir == null ? null : logHomeDir.listFiles(new ExpiredFileFilter());
        if (expired != null) {
            for (File file : expired) {
                deleteTree(file);
            }
        }
    }

    public static boolean isQlogFile(String name) {
        return name.endsWith(".qlog");
    }

    public static boolean isDevicePropFile(String name) {
        return name.startsWith(DEVICE_PROP_PREFIX);
    }

    /** The time in the file's name, or its last change when the name holds none. */
    public static long getFileTimestamp(File file) {
        Date time = nameTime(file.getName());
        // For example, "deviceprops_<time>.qlog" splits into two parts and yields that time. A
        // name whose last part doesn't parse falls back to lastModified.
        return time != null ? time.getTime() : file.lastModified();
    }

    /** The command's "fi" names: with none, every file matches. */
    public static boolean matchesTagList(String name, PushCommand config) {
        // A null or empty list matches everything. Otherwise the name matches if it contains any
        // listed text anywhere.
        if (config.fileNames == null || config.fileNames.isEmpty()) {
            return true;
        }
        for (Object fileName : config.fileNames) {
            if (name.contains((String) fileName)) {
                return true;
            }
        }
        return false;
    }

    /** The command's "flt" filter against the process part of the name. */
    public static boolean matchesProcessFilter(String name, PushCommand config) {
        // A substring test on the part before the first underscore, so filter "push" matches
        // "com.app-push_1_<time>.qlog". An empty filter matches all.
        return TextUtils.isEmpty(config.filter) || nameParts(name)[0].contains(config.filter);
    }

    /** The type in the name must have its bit set in the command's logLevel. */
    public static boolean matchesLogType(String name, PushCommand config) {
        String[] parts = nameParts(name);
        try {
            // Type t needs bit t set, so logLevel 2 (binary 10) accepts type 1, the writer's
            // files. Fewer than three parts, such as a deviceprops file, or a non-numeric type
            // means no match.
            return parts.length >= 3 && (config.logLevel & (1 << Integer.parseInt(parts[parts.length - 2]))) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** A file holds one hour from the time in its name; it matches when that hour meets the range. */
    public static boolean isInTimeRange(String name, Date start, Date end) {
        Date time = nameTime(name);
        // A file covers the hour from its time, and it matches when it starts no later than end
        // and ends after start. With start 10:30, the 10:00 file stays (11:00 > 10:30), but the
        // 09:00 file is dropped (10:00 is not later).
        return time != null && !time.after(end) && time.getTime() + HOUR > start.getTime();
    }

    private static String[] nameParts(String name) {
        // Removes ".qlog" wherever it occurs, then splits on underscores.
        return name.replace(".qlog", "").split("_");
    }

    private static Date nameTime(String name) {
        String[] parts = nameParts(name);
        try {
            // The last part is the time. Even an empty name splits into one part, so the index
            // exists; parse failures give null.
            return DateUtil.parse(parts[parts.length - 1]);
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeDeviceProperties(File dir) throws IOException {
        // Files this filter selects are deleted before the new properties file is written.
        File[] old = dir.listFiles(new FileNameFilter());
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        // Insertion order puts the fixed keys first. A host property with the same key replaces
        // the value but keeps its first position.
        Map properties = new LinkedHashMap();
        properties.put("package", HostManager.INSTANCE.getPackageName());
        properties.put("version", HostManager.INSTANCE.getVersion());
        properties.put("guid", HostManager.INSTANCE.getGuid());
        properties.put("model", Build.MODEL);
        properties.put("android", Build.VERSION.RELEASE);
        properties.putAll(HostManager.INSTANCE.getProperties(false));
        List params = new ArrayList();
        ParamCollector collector = new ParamCollector(params);
        for (Object entry : properties.entrySet()) {
            collector.visit((Map.Entry) entry);
        }
        StringBuilder text = new StringBuilder();
        PropertiesWriter writer = new PropertiesWriter(text);
        for (Object param : params) {
            writer.visit(param);
        }
        // The name starts with the prefix that isDevicePropFile checks, and its time is now.
        File file = new File(dir, DEVICE_PROP_PREFIX + DateUtil.format(new Date()) + ".qlog");
        try (OutputStream out = new FileOutputStream(file)) {
            // An IOException here propagates out of collectAttachments.
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void moveFile(File from, File to) {
        // A rename is tried only when the target is absent. If the target exists, or the rename
        // fails (across file systems, for example), the source is appended to the target and then
        // deleted.
        if (!to.exists() && from.renameTo(to)) {
            return;
        }
        try (OutputStream out = new FileOutputStream(to, true)) {
            Files.copy(from.toPath(), out);
            // Reached only after the copy succeeded. On an IOException the source stays where it
            // was and the error is logged.
            from.delete();
        } catch (IOException e) {
            LogFacade.errorWithThrowable(TAG, "moveFile " + from, e);
        }
    }

    private static void deleteTree(File file) {
        // Depth first, because a folder must be empty before it can be deleted. For a plain file
        // listFiles is null and only the file is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
