/*
 * Both entry points share request and differ only in the URL. Loading and login completion take
 * effect only when the activity is a BusinessBaseActivity or a LoginActivity; any other activity
 * just gets the preferences written. The call returns at once, and the outcome arrives later in
 * the callback.
 */
package com.tencent.fit.ccm.auth

import android.app.Activity
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.base.BusinessBaseActivity
import com.tencent.fit.ccm.business.login.LoginActivity
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.PreferenceUtils
import net.melsatia.ReportingCallback
import org.json.JSONObject

/**
 * Signs in with the code of a WeChat authorisation: requestWXLogin for the WeChat account alone, requestRegister to
 * register the phone of the phone login (its phone_login_token travels in the common params) with that account.
 * Both end with user/open_id and user/app_skey stored (what BusinessHelper.isLoggedIn checks) and the login done.
 */
object WXAuthHelper {
    @JvmStatic
    fun requestWXLogin(activity: Activity, code: String) {
        request(activity, AppConfig.wxLoginUrl(), code)
    }

    @JvmStatic
    fun requestRegister(activity: Activity, code: String) {
        request(activity, AppConfig.wxRegisterUrl(), code)
    }

    private fun request(activity: Activity, url: String, code: String) {
        (activity as? BusinessBaseActivity)?.showLoading()
        // The code is added to the common params object, and the whole object is sent as its JSON
        // text.
        val params = BusinessHelper.buildCommonParams(activity)
        params.put("code", code)
        HttpEngine.getInstance(activity).postJson(url, params.toString(), object : ReportingCallback(url) {
            override fun onSuccess(responseCode: Int, responseJson: JSONObject?) {
                // The super call runs before the page reacts to the reply.
                super.onSuccess(responseCode, responseJson)
                (activity as? BusinessBaseActivity)?.hideLoading()
                // optString on a reply without the key stores an empty string. A null reply stores
                // null, because the safe call yields null.
                PreferenceUtils.putString(activity, "user", "open_id", responseJson?.optString("open_id"))
                PreferenceUtils.putString(activity, "user", "app_skey", responseJson?.optString("app_skey"))
                (activity as? LoginActivity)?.loginSuccess()
            }

            override fun onError(responseCode: Int, responseJson: JSONObject?) {
                super.onError(responseCode, responseJson)
                (activity as? BusinessBaseActivity)?.hideLoading()
                // On error nothing is written, so any open_id and app_skey stored earlier stay in
                // place.
                BusinessHelper.handleRetCode(activity, responseJson)
            }
        })
    }
}
