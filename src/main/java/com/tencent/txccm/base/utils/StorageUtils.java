/*
 * Each method prefers the external app-specific folder and falls back to the internal one when the
 * external call returns null, as it does without mounted external storage. getCachePath is
 * getCacheDirectory as an absolute path string.
 */
package com.tencent.txccm.base.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's storage folders: external app-specific folders when there is external storage,
 * else the internal ones.
 */
public class StorageUtils {

    /** Root of the app's own files (logs live under it). */
    public static String getStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    /** Cache folder (HTTP and image caches). */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public static String getCachePath(Context context) {
        return getCacheDirectory(context).getAbsolutePath();
    }
}
