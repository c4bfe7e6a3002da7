/*
 * Implementations attach their method channel to the given Flutter view when registerMethodChannel
 * is called.
 */
package com.tencent.fit.ccm.flutter.plugin

import io.flutter.view.FlutterView

/**
 * A native side of a Flutter method channel, bound to the Flutter view it serves.
 */
interface IFlutterPlugin {
    fun registerMethodChannel(flutterView: FlutterView)
}
