package com.tencent.fit.ccm.flutter.plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView

class FlutterFilePlugin : IFlutterPlugin {
  class FileCallHandler : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    }
    companion object {
      val instance = FileCallHandler()
    }
  }

  override fun registerMethodChannel(flutterView: FlutterView) {
    MethodChannel(flutterView, "file").setMethodCallHandler(FileCallHandler.instance)
  }
}
