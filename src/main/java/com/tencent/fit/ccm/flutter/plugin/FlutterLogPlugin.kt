package com.tencent.fit.ccm.flutter.plugin

import vendor.common.log.sdk.api.LogSdk as Logger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

/**
 * 将 Flutter 端的日志调用转发到原生日志
 */
class FlutterLogPlugin : IFlutterPlugin {
  private fun logPrint(call: MethodCall) {
    var tag = call.argument<String>("tag") ?: ""
    var msg = call.argument<String>("msg") ?: ""
    when (call.method) {
      "logV" -> {
        Logger.debug(tag, msg)
      }
      "logD" -> {
        Logger.debug(tag, msg)
      }
      "logI" -> {
        Logger.info(tag, msg)
      }
      "logW" -> {
        Logger.warn(tag, msg)
      }
      "logE" -> {
        Logger.warn(tag, msg)
      }
    }
  }

  override fun registerMethodChannel(flutterView: FlutterView) {
    MethodChannel(flutterView, "com.txccm/log").setMethodCallHandler(object : MethodChannel.MethodCallHandler {
      override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        logPrint(call)
      }
    })
  }
}
