/*
 * Adds UserAction reporting to the logging callback, using the URL from dismissLoading as the
 * action name. Successes are reported without parameters. Errors carry the response JSON text and
 * the local time, and any exception from building or sending that report is swallowed.
 */
package net.melsatia

import android.text.format.DateFormat
import app.ccm.cert.ErrorReportEvent
import app.res.ids.BaseEngineCallback
import com.tencent.beacon.event.UserAction
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.Date

abstract class ReportingCallback(url: String) : BaseEngineCallback(url) {

    override fun onSuccess(responseCode: Int, jsonObject: JSONObject?) {
        super.onSuccess(responseCode, jsonObject)
        UserAction.onUserAction(dismissLoading(), true, -1L, -1L, null, false, false)
    }

    override fun onError(responseCode: Int, jsonObject: JSONObject?) {
        super.onError(responseCode, jsonObject)
        try {
            var map = hashMapOf(
                Pair("result", jsonObject?.toString() ?: ""),
                Pair("time", DateFormat.format("yyyy-MM-dd hh:mm:ss", Date()).toString())
            )
            UserAction.onUserAction(dismissLoading(), false, -1L, -1L, map, false, false)
        } catch (e: Throwable) {

        }
        // A "-101" return code is additionally posted as an event
        if (jsonObject != null && "-101"  == jsonObject.optString("retcode")) {
            // Reached even when the UserAction report above threw, because that failure is caught
            // separately.
            EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_network_service", "1048350002", dismissLoading(), jsonObject.optString("retmsg")))
        }
    }
}
