/*
 * Attaches the log, network, statistics, page and file plugins to one FlutterView, each
 * registering its own method channel so Dart calls reach native handlers.
 */
package com.tencent.fit.ccm.flutter.plugin

import io.flutter.view.FlutterView

/**
 * Flutter和Android交互相关plugin
 */

class FlutterPluginRegistry {

    /**
     * 注册Flutter调用Native的Plugin
     */
    fun registerPlugins(flutterView: FlutterView) {
        FlutterLogPlugin().registerMethodChannel(flutterView)
        FlutterNetworkPlugin().registerMethodChannel(flutterView)
        FlutterStatisticsPlugin().registerMethodChannel(flutterView)
        FlutterPagePlugin().registerMethodChannel(flutterView)
        FlutterFilePlugin().registerMethodChannel(flutterView)
    }
}
