/*
 * Gates a caller's next step on a server debt check for one card. A logged-out user gets a
 * session-expired event instead. A check made within five minutes of the last successful one runs
 * the step at once. Otherwise a request is posted, carrying the stored card certificate if there
 * is one, and DebtCheckCallback records the time and decides whether the step runs.
 */
package com.tencent.fit.ccm.config

import android.content.Context
import app.ccm.cert.CertStore
import app.crypto.cert.CertManager
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.business.main.event.LoginSessionExpireEvent
import com.tencent.txccm.base.utils.CommonUtils
import com.tencent.txccm.base.utils.HttpEngine
import org.greenrobot.eventbus.EventBus

class CardCertChecker {

    /**
     * Set by DebtCheckCallback on each successful reply; while it is 0 the five-minute shortcut
     * below never applies.
     */
    private var lastCheckTime = 0L
    fun setLastCheckTime(time: Long) {
        lastCheckTime = time
    }

    fun resetLastCheckTime() {
        lastCheckTime = 0L
    }

    fun checkCardCert(context: Context, yktId: String, processFlag: Boolean, process: (processFlag: Boolean) -> Unit) {
        if (!BusinessHelper.isLoggedIn(context)) {
            EventBus.getDefault().post(LoginSessionExpireEvent())
            return
        }
        // 1000*60*5 = 300000 ms; after a check at time t, a call at t+300000 skips the request and
        // a call at t+300001 sends it.
        val FIVE_MINUTES = 1000 * 60 * 5
        if (System.currentTimeMillis() - lastCheckTime <= FIVE_MINUTES) {
            process.invoke(processFlag)
            return
        }
        val openId = BusinessHelper.getOpenId(context)
        val deviceId = CommonUtils.getDeviceUuid(context)
        CertStore.getInstance().initStorage(context, openId, deviceId, yktId)
        val cardCertInfo = CertStore.getInstance().getCardCert(openId, yktId)
        val postinfo = BusinessHelper.buildCommonParams(context)
        postinfo.put("check_data_num", "0")
        // With no stored card certificate the request still goes out, with check_data_num 0 and no
        // list, so the server is still asked about debt.
        if (cardCertInfo != null) {
            postinfo.put("ykt_list", yktId)
            postinfo.put("check_data_list",
                "row1=" + CertManager.getInstance()
                    .encryptWithServerKey("ykt_id=" + yktId + "&cc_no=" + cardCertInfo.getCcNo() +
                        "&cc_valid_begin_time=" + cardCertInfo.getBeginTime()))
            postinfo.put("check_data_num", "1")
        }
        // The callback holds this checker so a successful reply can refresh lastCheckTime; process
        // is only invoked from there.
        HttpEngine.getInstance(context).postJson(AppConfig.getDebtCheckUrl(), postinfo.toString(),
            DebtCheckCallback(this, context, openId, yktId, process, processFlag, AppConfig.getDebtCheckUrl())
        )
    }
}
