/*
 * Handles the debt-check reply for CardCertChecker. Any success stamps the checker's time first.
 * The reply body then decides which stored certificates are dropped, and whether the waiting step
 * runs or a DebtEvent is posted instead. Errors that the shared return-code handler does not take
 * over let the step run anyway.
 */
package com.tencent.fit.ccm.config

import android.content.Context
import app.ccm.cert.CertStore
import net.melsatia.ReportingCallback
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.business.main.event.DebtEvent
import com.tencent.fit.ccm.data.model.DebtJumpMiniInfo
import com.tencent.txccm.base.utils.CommonUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class DebtCheckCallback(private val cardChecker: CardCertChecker, private val context: Context, private val openId: String,
        private val yktId: String, private val onComplete: (processFlag: Boolean) -> Unit, private val processFlag: Boolean,
        url: String) : ReportingCallback(url) {

    override fun onSuccess(code: Int, json: JSONObject?) {
        super.onSuccess(code, json)
        // Stamped before the body is read, so even a null json opens the five-minute skip window,
        // and in that case onComplete is not called.
        cardChecker.setLastCheckTime(System.currentTimeMillis())
        if (null != json) {
            // Any value other than "0", including a missing key (optString gives ""), clears both
            // the user and card certificates for this card.
            if (json.optString("del_cert_flag") != "0") {
                CertStore.getInstance()
                    .clearUserAndCardCert(context, openId, CommonUtils.getDeviceUuid(context), yktId)
            } else {
                if (json.optString("del_cc_ykt_list").isNotEmpty()) {
                    // A value such as "a|b" clears the card certificates for ids a and b.
                    val clearedYktIds = json.optString("del_cc_ykt_list").split("|")
                    for (clearedYktId in clearedYktIds) {
                        CertStore.getInstance().clearCardCert(context, openId,
                            CommonUtils.getDeviceUuid(context), clearedYktId)
                    }
                }
            }
            // Only an explicit "0" lets the flow continue; a missing debt_flag takes the debt
            // branch.
            if (json.optString("debt_flag") == "0") {
                onComplete.invoke(processFlag)
            } else {
                // 如果欠费的话要清除欠费城市的卡证书
                CertStore.getInstance()
                    .clearUserAndCardCert(context, openId, CommonUtils.getDeviceUuid(context), yktId)
                    .apply {
                        // Posted after the clear, carrying whatever jump info DebtJumpMiniInfo
                        // parses from the same reply.
                        EventBus.getDefault().post(DebtEvent(extra = DebtJumpMiniInfo.parse(json)))
                    }
            }
        }
    }

    override fun onError(code: Int, json: JSONObject?) {
        super.onError(code, json)
        // handleRetCode gets no context; when it returns true the error counts as handled here and
        // onComplete is not invoked.
        if (!BusinessHelper.handleRetCode(null, json)) {
            // 其他错误时继续后续流程
            onComplete.invoke(processFlag)
        }
    }
}
