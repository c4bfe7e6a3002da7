/*
 * Runs the login screen through WeChat authorization. sendWXAuth opens WXJumpActivity when WeChat
 * is installed, and otherwise shows a dialog that points to the app market. The code that comes
 * back goes to onWXAuthCode, which picks register or login through WXAuthHelper. loginSuccess sets
 * up the city list, opens MainActivity and closes this screen. onCreate registers with the event
 * bus, so onEvent can show server errors for phone sessions.
 */
package com.tencent.fit.ccm.business.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.tencent.beacon.event.UserAction
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.auth.WXAuthHelper
import com.tencent.fit.ccm.base.BusinessBaseActivity
import com.tencent.fit.ccm.business.main.MainActivity
import com.tencent.fit.ccm.business.main.event.PhoneSessionErrorEvent
import com.tencent.fit.ccm.business.wx.WXJumpActivity
import com.tencent.fit.ccm.config.CityListDataRepository
import com.tencent.fit.ccm.config.ServerConfigManager
import com.tencent.txccm.base.event.BaseEvent
import com.tencent.txccm.base.utils.ActivityLauncher
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.base.widget.CCMCommonDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LoginActivity : BusinessBaseActivity() {
    /**
     * Read only by loginSuccess. As a lateinit property, it throws if it is read before it has
     * been assigned.
     */
    lateinit var mCityListDataRepository: CityListDataRepository

    /**
     * onCreate can call showForceUpdateDialog, which reads this, so it must be assigned before
     * that point.
     */
    lateinit var mServerConfigManager: ServerConfigManager

    /**
     * The dialog is built the first time it is shown. Confirm opens the market page for
     * "com.tencent.mm", and cancel runs no code of its own.
     */
    private val mWXInstallDialog: CCMCommonDialog by lazy {
        CCMCommonDialog(this).apply {
            setContent(getString(R.string.dialog_title), getString(R.string.need_install_wx), getString(R.string.install_wx),
                    getString(R.string.next_time), object : CCMCommonDialog.ConfirmListener {
                override fun onConfirm() {
                    BusinessHelper.openAppMarket(this@LoginActivity, "com.tencent.mm")
                }

                override fun onCancel() {
                }
            })
            cancelButton.setTextColor(Color.parseColor("#9B9BA1"))
            confirmButton.setTextColor(Color.parseColor("#0bb15e"))
            confirmButton.paint.isFakeBoldText = true
        }
    }

    /**
     * Title and message start empty, and showForceUpdateDialog fills them on every call. With
     * setCancelable(false), the back key does not dismiss it.
     */
    private val mForceUpdateDialog: CCMCommonDialog by lazy {
        CCMCommonDialog(this).apply {
            setContent(
                    "", "", getString(R.string.update_now), "",
                    object : CCMCommonDialog.ConfirmListener {
                        override fun onConfirm() {
                            BusinessHelper.openAppMarket(this@LoginActivity, "com.tencent.fit.ccm")
                        }

                        override fun onCancel() {
                        }
                    })
            setCancelable(false)
        }
    }

    private fun showForceUpdateDialog() {
        val config = mServerConfigManager.getConfigInfo()
        // Returns early when there is no config, when the dialog is already showing (so it is
        // never shown twice), or when the activity is finishing.
        if (config == null || mForceUpdateDialog.isShowing || isFinishing) {
            return
        } else {
            mForceUpdateDialog.titleView.text = config.updateInfo.title

            // Each line of content is followed by " \n", so ["a","b"] becomes "a \nb \n".
            var msg = ""
            config.updateInfo.contents.forEach {
                msg += it + " \n"
            }
            mForceUpdateDialog.messageView.text = msg
            showDialog(mForceUpdateDialog)
        }
    }

    internal fun requestRegister(wxCode: String){
        WXAuthHelper.requestRegister(this, wxCode)
    }
    internal fun requestWXLogin(wxCode: String){
        WXAuthHelper.requestWXLogin(this, wxCode)
    }

    /**
     * A phone login that the server sent on to WeChat (retcode 9123659995) left its phone_login_token: that phone is
     * registered with the WeChat account; without one the WeChat account logs in by itself.
     */
    internal fun onWXAuthCode(wxCode: String) {
        if (BusinessHelper.hasPhoneLoginToken(this)) requestRegister(wxCode) else requestWXLogin(wxCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Without this registration, onEvent would never receive events.
        BusinessHelper.registerEventBus(this)
        // The extra defaults to 0, so the dialog appears only when the caller passes a nonzero
        // value.
        if(intent.getIntExtra("show_force_update", 0) != 0){
            showForceUpdateDialog()
        }
        UserAction.setUserID("nobody")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BaseEvent) {
        // Only PhoneSessionErrorEvent is handled, and other BaseEvent types are ignored. If extra
        // is not a JSONObject, the as? cast gives null and no error is shown.
        when (event) {
            is PhoneSessionErrorEvent -> {
                LogUtil.logDebug(logTag, "PhoneSessionErrorEvent")
                val data = event.extra as? JSONObject
                data?.let {
                    LogUtil.logDebug(logTag, "PhoneSessionErrorEvent")
                    BusinessHelper.showRetError(this, it)
                }
            }
        }

    }

    internal fun loginSuccess(){
        // The city list is set up before MainActivity starts. finish() then takes the login screen
        // off the back stack.
        mCityListDataRepository.init(this)
        ActivityLauncher.startActivity(this, MainActivity::class.java)
        finish()
    }

    /**
     * Runs on the UI thread, so callers on other threads can still start an activity or show a
     * dialog. If getWXApi() returns null, nothing happens.
     */
    internal fun sendWXAuth() = runOnUiThread {
        (application as CCMApplication).getWXApi()?.let {
            if (it.isWXAppInstalled) {
                val intent = Intent(this, WXJumpActivity::class.java)
                intent.putExtra("jump_type", 0)
                ActivityLauncher.startActivity(this, intent)
            } else {
                showDialog(mWXInstallDialog)
            }
        }

    }
    companion object {
    }
}
