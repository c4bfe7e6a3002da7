/*
 * Measures how long named events take: startTrack stamps the current time, and endTrack logs the
 * elapsed milliseconds and reports them to UserAction.
 */
package com.tencent.fit.ccm.auth

import com.tencent.beacon.event.UserAction
import com.tencent.txccm.base.utils.LogUtil

/**
 * 用于统计事件耗时
 */
object TimeTrackHelper {
    private val startTimes = HashMap<String, Long>()

    fun startTrack(event: String) {
        startTimes[event] = System.currentTimeMillis()
    }

    fun endTrack(event: String) {
        // Removing the entry reports each start at most once; ending an event never started does
        // nothing, and a repeated start overwrites the earlier time.
        val eventStart = startTimes.remove(event)

        if (null != eventStart) {
            // 统计时长
            LogUtil.logDebug(
                "TimeTrackHelper",
                "event=[$event],const Time=[${System.currentTimeMillis() - eventStart}]"
            )
            UserAction.onUserAction(
                event,
                true,
                System.currentTimeMillis() - eventStart,
                -1,
                null,
                false,
                false
            )
        }
    }
}
