/*
 * Finds the current process name by matching its pid in ActivityManager's running-process list and
 * caches it in a static field. isProcess uses that name to tell whether code runs in the main
 * process or a named ":sub" process.
 */
package com.tencent.txccm.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class ProcessUtils {

    private static String processName = null;

    public static String getProcessName(Context context) {
        // The cache is filled only after a successful lookup, so a failed lookup is retried on
        // each call.
        if (TextUtils.isEmpty(processName)) {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

            if (processInfos != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess: processInfos) {
                    if (appProcess.pid == pid) {
                        processName = appProcess.processName;
                        break;
                    }
                }
            }
        }

        return processName;
    }

    public static boolean isProcess(Context context, String aSubName) {
        String processName = getProcessName(context);
        String packageName = context.getPackageName();
        // An unknown name, or one outside the package, makes every check answer true.
        if (TextUtils.isEmpty(processName) ||
                !processName.startsWith(packageName) ) {
            // 防止获取不到进程名的情况出现
            return true;
        }

        if (aSubName == null) {
            return packageName.equals(processName);
        } else {
            // For example, with package "a.b" and sub name "push", only process "a.b:push"
            // matches.
            return (packageName + ":" + aSubName).equals(processName);
        }
    }
}
