/*
 * Sends error reports to the error-report URL, either from direct calls or from ErrorReportEvent
 * posted on EventBus. Each report must have a non-empty server_name and error_code. Reports are
 * limited to one per second through the shared mLastTime. The request carries the common
 * parameters plus device, app and current ykt details, and up to four extra fields taken from the
 * map.
 */
package com.tencent.fit.ccm.config

import android.content.Context
import android.os.Build
import app.ccm.cert.ErrorReportEvent
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.txccm.base.utils.CommonUtils
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.base.utils.PreferenceUtils
import app.res.ids.BaseEngineCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import kotlin.math.min

object ErrorReporter {
	private val TAG = ErrorReporter::class.java.simpleName

	/**
	 * Time of the last report sent, shared by all callers and used by the one-second limit.
	 */
	private var mLastTime: Long = 0
	private val mReportCallback by lazy { object : BaseEngineCallback(AppConfig.getErrorReportUrl()) {} }

	/**
	 * Both values must be Strings; an error_code passed as the Int 500 fails the check, as does an
	 * empty string.
	 */
	private fun preCheck(map: Map<String, Any?>): Boolean {
		// 只需要传 server_name 和 error_code
		return map["server_name"] is String && map["server_name"].toString().isNotEmpty() && map["error_code"] is String && map["error_code"].toString().isNotEmpty()
	}

	fun reportErrorInfo(context: Context, map: Map<String, Any?>) {
		if (!preCheck(map)) {
			LogUtil.logError(TAG, "pre check error")
			return
		}
		// 每次上报要间隔 1s
		if (System.currentTimeMillis()-mLastTime < 1000) return
		// The limit runs after preCheck, so invalid maps don't restart the timer. A report dropped
		// inside the window is not queued: after a send at t=0, a call at 999 ms is dropped and
		// one at 1000 ms is sent.
		mLastTime = System.currentTimeMillis()
		val json = BusinessHelper.buildCommonParams(context)
		// The map key server_name is sent under the field name service_name.
		json.put("service_name", map["server_name"])
		json.put("error_code", map["error_code"])
		val cache = PreferenceUtils.getString(CCMApplication.getCCMApplicationContext(), "common", "current_ykt_info", "")
		// A missing or unparsable cached ykt gives null, so expand_0 then ends in "null".
		val currentYkt = try {
			if (cache.isNotEmpty()) YktInfo.fromJson(JSONObject(cache))
			else null
		} catch (e: Exception) {
			null
		}
		json.put("expand_0", "current ykt id :${currentYkt?.yktId}")
		json.put("expand_1", "phone:${Build.MODEL}||${Build.BRAND}")
		json.put("expand_2", "apiLevel:${Build.VERSION.SDK_INT}")
		json.put("expand_3", "app version:${CommonUtils.getVersionName(CCMApplication.getCCMApplicationContext())}")
		(map["expand_list"] as? List<*>)?.let {
			val len = min(4, it.size)
			// A six-item list fills expand_4 to expand_7 and drops the last two items; a value
			// that is not a List adds nothing.
			for (i in 0 until len) json.put("expand_${4 + i}", it[i])
		}
		HttpEngine.getInstance(context).postJson(AppConfig.getErrorReportUrl(), json.toString(), mReportCallback)
	}

	/** The SDK's and the app's error events (ErrorReportEvent); the application registers this object on EventBus. */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	fun onEvent(event: ErrorReportEvent) {
		// Runs on an EventBus background thread and reports with the application context.
		reportErrorInfo(CCMApplication.getCCMApplicationContext(), event.map)
	}

}
