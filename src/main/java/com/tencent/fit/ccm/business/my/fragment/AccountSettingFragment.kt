/*
 * Account settings screen that shows the change-password and pause-service rows according to the
 * stored login state, and runs logout. Logout first clears the stored user and card certificates
 * when a current card with an id is saved. With an app key it then posts a logout request, and a
 * lazily built callback hides the loading and sends the user to the login screen on success.
 * Without an app key it goes to the login screen directly.
 */
package com.tencent.fit.ccm.business.my.fragment

import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.base.TitleBarFragment
import com.tencent.fit.ccm.business.login.LoginActivity
import com.tencent.fit.ccm.data.model.YktInfo
import com.tencent.txccm.base.utils.ActivityLauncher
import com.tencent.txccm.base.utils.CommonUtils
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.PreferenceUtils
import app.ccm.cert.CertStore
import net.melsatia.ReportingCallback
import org.json.JSONObject

//账号设置
class AccountSettingFragment : TitleBarFragment(), View.OnClickListener {

    /**
     * Built on the first logout and reused for every later one. Both outcomes hide the loading
     * that requestLogout showed before posting.
     */
    private val mLogoutCallback by lazy {
        object : ReportingCallback(AppConfig.getLogoutUrl()) {
            override fun onSuccess(result: Int, json: JSONObject?) {
                super.onSuccess(result, json)
                hideLoading()
                jumpLoginActivity()
            }

            override fun onError(result: Int, json: JSONObject?) {
                super.onError(result, json)
                hideLoading()
                // On error the user stays on this screen, and the returned code is handed to
                // BusinessHelper.
                BusinessHelper.handleRetCode(activity, json)
            }
        }
    }

    /**
     * Login info is cleared before LoginActivity starts, and the host activity is finished so
     * going back does not return here.
     */
    private fun jumpLoginActivity() {
        BusinessHelper.clearLoginInfo(CCMApplication.getCCMApplicationContext())
        ActivityLauncher.startActivity(context, LoginActivity::class.java)
        activity?.finish()
    }

    private fun requestLogout() {
        context?.let {
            // An empty result means no card is stored, so the certificate cleanup is skipped.
            val preYkt = PreferenceUtils.getString(context, "common", "current_ykt_info", "")
            if (preYkt.isNotEmpty()) {
                val currentCard = YktInfo.fromJson(JSONObject(preYkt))
                val cardId = currentCard.cardId
                // Certificates are cleared per user and card, keyed by open id, device uuid and
                // the stored cardId. A blank cardId skips the cleanup.
                if(!TextUtils.isEmpty(cardId)) {
                    val openId = BusinessHelper.getOpenId(context)
                    CertStore.getInstance().clearUserAndCardCert(context, openId, CommonUtils.getDeviceUuid(context), cardId)
                }
            }
            // With an app key, navigation waits for mLogoutCallback. Without one, no request is
            // sent and the login screen opens at once.
            if (BusinessHelper.hasAppSkey(it)) {
                showLoading("")
                val requestJson = BusinessHelper.buildCommonParams(it)
                HttpEngine.getInstance(context).postJson(AppConfig.getLogoutUrl(), requestJson.toString(), mLogoutCallback)
            } else {
                jumpLoginActivity()
            }
        }
    }

    override fun initUI(rootView: View) {
        val changePwdContainer = rootView.findViewById<View>(R.id.change_pwd_container)
        val pauseUseContainer = rootView.findViewById<View>(R.id.pause_use_container)
        context?.let {
            // Change password needs both a phone login token and an app key, while pause service
            // needs only the app key. Hidden rows get no click listener, so onClick only receives
            // rows that are shown.
            if (BusinessHelper.hasPhoneLoginToken(it) && BusinessHelper.hasAppSkey(it)) {
                changePwdContainer.visibility = View.VISIBLE
                changePwdContainer.setOnClickListener(this)
            } else {
                changePwdContainer.visibility = View.GONE
            }
            if (BusinessHelper.hasAppSkey(it)) {
                pauseUseContainer.visibility = View.VISIBLE
                pauseUseContainer.setOnClickListener(this)
            } else {
                pauseUseContainer.visibility = View.GONE
            }
            rootView.findViewById<View>(R.id.btn_logout).setOnClickListener(this)
            mTitleBar.title.setTextColor(ContextCompat.getColor(it, R.color.main_content_color))
        }
    }

    override fun getLayoutId() = R.layout.fragment_account_setting

    override fun getTitle() = getString(R.string.account_setting)

    /**
     * Both rows navigate with the same slide-in-right animation. Ids other than the three handled
     * ones are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.change_pwd_container -> {
                navController.navigate(R.id.changePwdFragment,
                    null,
                    BusinessHelper.createSlideInRightAnim().build())
            }
            R.id.pause_use_container -> {
                navController.navigate(R.id.pauseServiceFragment,
                    null,
                    BusinessHelper.createSlideInRightAnim().build())
            }
            R.id.btn_logout -> requestLogout()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
