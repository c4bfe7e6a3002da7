/*
 * Handles the Flutter "statistics" channel by reporting page entry and exit to UserAction.
 */
package com.tencent.fit.ccm.flutter.plugin

import com.tencent.beacon.event.UserAction
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

/**
 * Flutter统计相关plugin
 */

class FlutterStatisticsPlugin {

    private fun statistics(call: MethodCall) {
        // Every call needs a "name" argument, even for unknown methods; without it this throws
        // before any reply.
        val pageName = call.argument<String>("name")!!
        when (call.method) {
            "onPageBegin" ->
                //灯塔
                UserAction.onPageIn(pageName)
            "onPageEnd" ->
                UserAction.onPageOut(pageName)
        }
    }

    fun registerMethodChannel(flutterView: FlutterView) {
        MethodChannel(flutterView, "statistics")
            .setMethodCallHandler { call, result ->
                statistics(call)
                // Replies success with no value after each call, including ones matching neither
                // method.
                result.success(null)
            }
    }
}
