/*
 * Handles the Flutter "page" channel: "push" starts an activity named by the call, and "pop" can
 * post an EventBus event asking for the main page before finishing the current activity. Other
 * method names are ignored.
 */
package com.tencent.fit.ccm.flutter.plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tencent.fit.ccm.business.main.event.ChangePageEvent
import com.tencent.fit.ccm.business.main.fragment.MainFragment
import com.tencent.fit.ccm.auth.BusinessHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import org.greenrobot.eventbus.EventBus

/**
 * Flutter页面控制
 */
class FlutterPagePlugin {

    private fun page(call: MethodCall, context: Context) {
        val methodName = call.method
        when (methodName) {
            "push" -> {
                // name must be a fully qualified activity class name and params must be present; a
                // missing argument throws, as does Class.forName for an unknown class.
                val name = call.argument<String>("name")!!
                val map = call.argument<Map<String, String>>("params")!!
                val params = Bundle()
                for ((key, value) in map) {
                    params.putString(key, value)
                }
                if (context is Activity) {
                    context.startActivity(Intent(context, Class.forName(name)).putExtras(params))
                }
            }

            "pop" -> {
                val showQRCode = call.argument<String>("showQRCode") ?: "0"
                // Only a positive parsed count triggers the event; a missing showQRCode defaults
                // to "0".
                val showQRCodeCount = BusinessHelper.parseAmountToInt(showQRCode)
                if (showQRCodeCount > 0) {
                    val cityCode = call.argument<String>("city_code") ?: ""
                    val yktId = call.argument<String>("ykt_id") ?: ""
                    //打开主页
                    val paramsMap = Bundle()
                    paramsMap.putString("page_name", MainFragment::class.java.simpleName)
                    paramsMap.putString("city_code", cityCode)
                    paramsMap.putString("ykt_id", yktId)
                    // The event carries MainFragment's simple name plus city_code and ykt_id, with
                    // absent ids sent as empty strings.
                    EventBus.getDefault().post(ChangePageEvent(extra = paramsMap))
                }
                // The activity finishes after the event is posted, and only if it is not already
                // finishing.
                if (context is Activity) {
                    if (!context.isFinishing) context.finish()
                }
            }
        }
    }

    fun registerMethodChannel(flutterView: FlutterView) {
        MethodChannel(flutterView, "page")
            .setMethodCallHandler { call, _ ->
                page(call, flutterView.context)
            }
    }
}
