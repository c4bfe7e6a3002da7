/*
 * Serves native HTTP requests to Flutter over the "network" method channel and replies with the
 * response JSON as a string. The request method reads the call's arguments and the stored login
 * values from PreferenceUtils. It then either stops to ask for login, or puts credentials in a
 * cookie or merges common parameters into the body. Finally it posts through HttpEngine with a
 * callback that replies on the main thread. Only a "request" call whose method is "POST" sends
 * anything.
 */
package com.tencent.fit.ccm.flutter.plugin

import android.content.Context
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.business.main.event.LoginSessionExpireEvent
import app.res.ids.BaseEngineCallback
import com.tencent.txccm.base.utils.CommonUtils
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.PreferenceUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class FlutterNetworkPlugin : IFlutterPlugin {

    override fun registerMethodChannel(flutterView: FlutterView) {
        // Each call on this channel goes to request with the view's context.
        val methodChannel = MethodChannel(flutterView, "network")
        methodChannel.setMethodCallHandler { call, result ->
            request(flutterView.context, call, result)
        }
    }

    private fun request(context: Context, call: MethodCall, result: MethodChannel.Result) {
        // Missing arguments default to: relogin allowed, login required, credentials sent in the
        // body, method POST, and an empty body and url.
        val allowWechatRelogin = call.argument<Boolean>("allowWechatRelogin") ?: true
        val needWechatLogin = call.argument<Boolean>("needWechatLogin") ?: true
        val skeyInCookie = call.argument<Boolean>("skeyInCookie") ?: false
        // Kept mutable because non-cookie mode replaces it with the merged parameters.
        var body = call.argument<String>("body") ?: ""
        val method = call.argument<String>("method") ?: "POST"
        val url = call.argument<String>("url") ?: ""
        val headers = call.argument<HashMap<String, String>>("headers") ?: HashMap()
        when (call.method) {
            "request" -> {
                val appSkey = PreferenceUtils.getString(CCMApplication.getCCMApplicationContext(), "user", "app_skey", "")
                val loginToken = PreferenceUtils.getString(CCMApplication.getCCMApplicationContext(), "common", "phone_login_token", "")
                val openId = PreferenceUtils.getString(CCMApplication.getCCMApplicationContext(), "user", "open_id", "")
                // Login is treated as absent only when both app_skey and open_id are empty;
                // phone_login_token is not checked. For example, with open_id stored and app_skey
                // empty, the request still goes ahead.
                if (needWechatLogin && appSkey.isEmpty() && openId.isEmpty()) {
                    if (allowWechatRelogin) {
                        // Posts the expiry event and returns without sending the request.
                        EventBus.getDefault().post(LoginSessionExpireEvent())
                    } else {
                        val resultJson = JSONObject()
                        // The retcode is sent as a string, matching the string retcode the error
                        // callback produces.
                        resultJson.put("retcode", MessageIds.instance.reloginRetcode.toString())
                        // 请重新登录
                        resultJson.put("retmsg", "请重新登录")
                        result.success(resultJson.toString())
                    }
                    return
                }

                // Both overrides call the base class first, then hand the data back to Flutter.
                val callback = object : BaseEngineCallback(url) {
                    override fun onSuccess(requestId: Int, data: JSONObject?) {
                        super.onSuccess(requestId, data)
                        // The reply is switched to Dispatchers.Main because Flutter's
                        // MethodChannel.Result must be answered on the platform thread.
                        GlobalScope.launch {
                            withContext(Dispatchers.Main) {
                                // A null data is sent as the text "null", since Kotlin's toString
                                // on a null receiver gives that.
                                result.success(data.toString())
                            }
                        }
                    }

                    override fun onError(requestId: Int, data: JSONObject?) {
                        super.onError(requestId, data)
                        GlobalScope.launch {
                            withContext(Dispatchers.Main) {
                                // A numeric retcode is turned into a string, for example 0 becomes
                                // "0", so Dart always receives one type.
                                val errorCode = data?.opt("retcode")
                                if (errorCode != null) {
                                    data?.put("retcode", errorCode.toString())
                                }
                                result.success(data.toString())
                            }
                        }
                    }
                }

                // In cookie mode the credentials travel only in the cookie header and the body is
                // sent as given.
                if (skeyInCookie) {
                    headers["cookie"] = commonCookiesParams(openId, appSkey, loginToken)
                } else {
                    val requestParams = BusinessHelper.buildCommonParams(CCMApplication.getCCMApplicationContext())
                    // Caller keys overwrite common parameters of the same name, and every value
                    // becomes a string through optString, so {"n":1} yields "n":"1". An empty body
                    // is read as "{}". A body that is not a JSON object makes the JSONObject
                    // constructor throw.
                    JSONObject(body.ifEmpty { "{}" }).run {
                        keys().forEach {
                            requestParams.put(it, optString(it))
                        }
                        body = requestParams.toString()
                    }
                }
                when (method) {
                    "POST" -> {
                        // A "Content-Type" of exactly this value posts a form; any other posts JSON.
                        // Both send the headers, with any cookie set above.
                        if ("application/x-www-form-urlencoded" == headers["Content-Type"]) {
                            HttpEngine.getInstance(CCMApplication.getCCMApplicationContext()).postTextWithHeaders(url, body, headers, callback)
                        } else {
                            HttpEngine.getInstance(CCMApplication.getCCMApplicationContext()).postJsonWithHeaders(url, body, headers, callback)
                        }
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * Builds "key=value;" pairs, with a ";" after the last pair too. ts is in whole seconds.
     * Values are appended unescaped, so a ";" inside a value would split a pair.
     */
    private fun commonCookiesParams(openId: String, appSkey: String, phoneLoginToken: String): String {
        val sb = StringBuilder()
        sb.append("version=").append(CommonUtils.getVersionName(CCMApplication.getCCMApplicationContext())).append(";")
        sb.append("platform=").append("android").append(";")
        sb.append("ts=").append(System.currentTimeMillis() / 1000).append(";")
        sb.append("appid=").append("YOUR_WECHAT_APP_ID").append(";")
        sb.append("device_id=").append(CommonUtils.getDeviceUuid(CCMApplication.getCCMApplicationContext())).append(";")
        sb.append("device_info=").append(BusinessHelper.getDeviceInfo(CCMApplication.getCCMApplicationContext())).append(";")
        sb.append("app_skey=").append(appSkey).append(";")
        sb.append("phone_login_token=").append(phoneLoginToken).append(";")
        sb.append("openid=").append(openId).append(";")
        sb.append("from=tx_app").append(";")
        return sb.toString()
    }
}
