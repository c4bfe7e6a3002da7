/*
 * Reads retry and limit settings from ServiceSettings for the service context. It also decides
 * whether a read timestamp is older than the retry interval.
 */
package com.tencent.android.tpush.horse;

import com.tencent.android.tpush.service.ServiceContextHolder;
import com.tencent.android.tpush.service.ServiceSettings;

public class HorseConfig {

    public static long getRetryInterval() {
        return ServiceSettings.getInstance(ServiceContextHolder.getContext()).retryInterval;
    }

    public static boolean isExpired(long lastReadViolentTime) {

        // A zero timestamp means no earlier read, so it always counts as expired.
        if (lastReadViolentTime == 0) {
            return true;
        }

        // The interval is in minutes and is converted to milliseconds. For example, interval 5
        // with a last read at 1,000,000 ms gives 1,300,000. The timestamp is expired once the
        // current time reaches that value.
        long expectedReadTime = lastReadViolentTime + (1000 * 60 * getRetryInterval());

        return expectedReadTime <= System.currentTimeMillis();
    }

    public static int getPrimaryLimit() {
        return ServiceSettings.getInstance(ServiceContextHolder.getContext()).primaryLimit;
    }

    public static int getSecondaryLimit() {
        return ServiceSettings.getInstance(ServiceContextHolder.getContext()).secondaryLimit;
    }
}
