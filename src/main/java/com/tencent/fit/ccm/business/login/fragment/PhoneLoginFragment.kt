package com.tencent.fit.ccm.business.login.fragment

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.ccm.cert.ServerUrls
import app.crypto.Md5Util
import app.crypto.cert.AccountVerifier
import base.controller.CountdownController
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.base.TitleBarFragment
import com.tencent.fit.ccm.business.login.LoginActivity
import com.tencent.fit.ccm.business.login.TestShowActivity
import com.tencent.fit.ccm.business.wx.event.WxEvent
import com.tencent.txccm.base.utils.ActivityLauncher
import com.tencent.txccm.base.utils.EditTextUtil
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.base.utils.MainHandler
import com.tencent.txccm.base.utils.PreferenceUtils
import com.tencent.txccm.base.utils.ToastHelper
import net.melsatia.ReportingCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class PhoneLoginFragment : TitleBarFragment(), View.OnClickListener, TextWatcher,
    CountdownController.CountdownListener {
    companion object {
        private const val TYPE_SMS = 1 // 验证码登录
        private const val TYPE_PWD = 2 // 密码登录
    }

    private lateinit var phoneInput: EditText
    private lateinit var verifyCodeInput: EditText
    private lateinit var sendSmsButton: TextView
    private lateinit var loginButton: Button
    private lateinit var verifyCodeContainer: View
    private lateinit var pwdContainer: View
    private lateinit var switchTypeView: TextView
    private lateinit var pwdEyeView: ImageView
    private lateinit var pwdInput: EditText
    private var loginType = TYPE_SMS
    private var lastSendTime: Long = 0
    private var isCountingDown = false

    override fun getTitle(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_phone_login
    }

    override fun onCountDownStart() {
        isCountingDown = true
        if (activity != null && !activity!!.isFinishing) {
            sendSmsButton.setEnabled(false)
        }
    }

    override fun onCountDownFinish() {
        isCountingDown = false
        if (activity != null && !activity!!.isFinishing) {
            sendSmsButton.setEnabled(phoneInput.text.length > 0)
            sendSmsButton.text = getString(R.string.get_verify_code)
        }
    }

    override fun onCountDownUpdate(leftCount: Int, totalCount: Int) {
        if (activity != null && !activity!!.isFinishing) {
            sendSmsButton.setText(getString(R.string.count_down_sms, leftCount))
        }
    }

    override fun initUI(rootView: View) {
        phoneInput = rootView.findViewById(R.id.phone_input)
        verifyCodeInput = rootView.findViewById(R.id.verify_code_input)
        sendSmsButton = rootView.findViewById(R.id.btn_send_sms)
        loginButton = rootView.findViewById(R.id.btn_login)
        verifyCodeContainer = rootView.findViewById(R.id.verify_code_container)
        pwdContainer = rootView.findViewById(R.id.pwd_container)
        switchTypeView = rootView.findViewById(R.id.btn_pwd_login)
        pwdInput = rootView.findViewById(R.id.pwd_input)
        pwdEyeView = rootView.findViewById(R.id.btn_show_pwd)
        loginButton.setOnClickListener(this)
        sendSmsButton.setOnClickListener(this)
        switchTypeView.setOnClickListener(this)
        phoneInput.addTextChangedListener(this)
        verifyCodeInput.addTextChangedListener(this)
        pwdInput.addTextChangedListener(this)
        pwdEyeView.setOnClickListener(this)
        verifyCodeInput.setOnEditorActionListener(keyListener)
        pwdInput.setOnEditorActionListener(keyListener)
        phoneInput.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(11)))
        MainHandler.getHandler().post(Runnable { phoneInput.requestFocus() })
        switchLoginTypeUi()
        registerEventBus()
    }

    private val keyListener: TextView.OnEditorActionListener by lazy {
        object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (loginButton.isEnabled() && (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && event.action == KeyEvent.ACTION_DOWN)) {
                    attemptLogin()
                }
                return false
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_send_sms -> {
                if (!checkForbiddenLogin(phoneInput.text.toString())) {
                    return
                }
                requestSendLoginSMS()
            }
            R.id.btn_login -> {
                val phone = phoneInput.text.toString()
                val pwd = pwdInput.text.toString()

                if (AccountVerifier.verifyAccount(phone, pwd)) {
                    ActivityLauncher.startActivity(
                        CCMApplication.getCCMApplicationContext(),
                        TestShowActivity::class.java
                    )
                    activity?.finish()
                    return
                }
                attemptLogin()
            }
            R.id.btn_pwd_login -> {
                loginType = if (loginType == TYPE_PWD) TYPE_SMS else TYPE_PWD
                switchLoginTypeUi()
            }
            R.id.btn_show_pwd -> {
                EditTextUtil.togglePasswordVisibility(pwdInput)
                pwdEyeView.setImageResource(if (EditTextUtil.isPasswordVisible(pwdInput)) R.drawable.icon_open_eye else R.drawable.icon_close_eye)
            }
        }
    }

    private fun attemptLogin() {
        if (loginType == TYPE_PWD) {
            val password = pwdInput.text.toString()
            if (!BusinessHelper.isValidPassword(password)) {
                ToastHelper.getInstance()
                    .showToast(context, R.string.validate_pwd_tip)
                return
            }
        }
        requestTimeSync()
    }

    private fun refreshButtonStatus() {
        val phoneNum = phoneInput.text.toString()
        loginButton.setEnabled(BusinessHelper.isValidPhone(phoneNum)
                && if (loginType == TYPE_SMS) verifyCodeInput.text.length > 0 else BusinessHelper.isValidPassword(
            pwdInput.text.toString()
        ))
        if (loginType == TYPE_SMS) {
            sendSmsButton.setEnabled(if (!isCountingDown) BusinessHelper.isValidPhone(phoneNum) else false)
        }
    }

    private fun switchLoginTypeUi() {
        if (loginType == TYPE_SMS) {
            switchTypeView.setText(getString(R.string.switch_pwd_login))
            sendSmsButton.setVisibility(View.VISIBLE)
            pwdContainer.setVisibility(View.GONE)
            verifyCodeContainer.setVisibility(View.VISIBLE)
        } else if (loginType == TYPE_PWD) {
            switchTypeView.setText(getString(R.string.switch_verify_code_login))
            sendSmsButton.setVisibility(View.GONE)
            pwdContainer.setVisibility(View.VISIBLE)
            verifyCodeContainer.setVisibility(View.GONE)
        }
        refreshButtonStatus()
    }

    private fun requestSendLoginSMS() {
        val context = context
        if (context != null) {
            showLoading("")
            val params: JSONObject =
                BusinessHelper.buildCommonParams(context)
            BusinessHelper.putEncryptedParams(
                phoneInput.text.toString(),
                "phone",
                params
            )
            HttpEngine.getInstance(context).postJson(
                AppConfig.sendSmsUrl(), params.toString(),
                sendSmsCallback
            )
        }
    }

    private val sendSmsCallback: ReportingCallback by lazy {
        object : ReportingCallback(AppConfig.sendSmsUrl()) {
            override fun onSuccess(responseCode: Int, responseJson: JSONObject?) {
                hideLoading()
                super.onSuccess(responseCode, responseJson)
                val smsTtl = responseJson?.optInt("sms_ttl", 60) ?: 60
                countdownController.startCountDown(smsTtl, this@PhoneLoginFragment, true)
            }

            override fun onError(errorCode: Int, errorJson: JSONObject?) {
                hideLoading()
                super.onError(errorCode, errorJson)
                val retCode = errorJson?.optString("retcode")
                when (retCode) {
                    "9123650002" -> {
                        forbiddenLogin(phoneInput.text.toString(), errorJson)
                        showTipsDialog(phoneInput.context.getString(R.string.login_error_limit))
                    }
                    else -> BusinessHelper.handleRetCode(activity, errorJson)
                }
            }
        }
    }

    private fun forbiddenLogin(phone: String, result: JSONObject?) {
        if (phone.isEmpty() == true) return
        val context = context ?: return
        val forbiddenUntilSec = result!!.optLong("forbiden_util")
        if (forbiddenUntilSec > 0) {
            PreferenceUtils.putLong(
                context,
                "user",
                Md5Util.md5(phone) + "_forbidden_login_until_time",
                forbiddenUntilSec
            )
        } else {
            PreferenceUtils.putLong(
                context,
                "user",
                Md5Util.md5(phone) + "_forbidden_login_until_time",
                System.currentTimeMillis() / 1000 + 10 * 60
            )
        }
    }

    private fun checkForbiddenLogin(phone: String): Boolean {
        val context = context ?: return true
        val forbiddenUntilSec = PreferenceUtils.getLong(
            context,
            "user",
            Md5Util.md5(phone) + "_forbidden_login_until_time",
            0
        )
        if (forbiddenUntilSec - System.currentTimeMillis() / 1000 > 0) {
            showTipsDialog(context.getString(R.string.login_error_limit))
            return false
        }
        return true
    }

    private fun sendWXAuth() {
        (activity as? LoginActivity)?.sendWXAuth()
    }

    private val syncTimeCallback: ReportingCallback by lazy {
        object : ReportingCallback(ServerUrls.timeUrl) {
            override fun onSuccess(responseCode: Int, responseJson: JSONObject?) {
                super.onSuccess(responseCode, responseJson)
                val clientReceiveTime = System.currentTimeMillis()
                val serverReceiveTime = responseJson!!.optLong("time2")
                val serverSendTime = responseJson.optLong("time3")
                val offset =
                    (serverReceiveTime - lastSendTime + serverSendTime - clientReceiveTime) / 2
                LogUtil.logDebug(logTag, "time offset : $offset")
                if (!checkForbiddenLogin(phoneInput.text.toString())) {
                    hideLoading()
                    return
                }
                requestLogin((System.currentTimeMillis() + offset) / 1000)
            }

            override fun onError(errorCode: Int, errorJson: JSONObject?) {
                hideLoading()
                super.onError(errorCode, errorJson)
                BusinessHelper.handleRetCode(activity, errorJson)
            }
        }
    }

    private fun requestTimeSync() {
        val context = context
        if (context != null) {
            lastSendTime = System.currentTimeMillis()
            showLoading("")
            HttpEngine.getInstance(context)
                .get(ServerUrls.timeUrl, syncTimeCallback)
        }
    }

    private fun requestLogin(timeStamp: Long) {
        val context = context
        if (context != null) {
            val params: JSONObject =
                BusinessHelper.buildCommonParams(context)
            val loginInfo = JSONObject()
            loginInfo.put("phone", phoneInput.text)
            loginInfo.put("login_type", loginType.toString())
            loginInfo.put(
                "login_security",
                if (loginType == TYPE_PWD) BusinessHelper.signPassword(pwdInput.text.toString()) else verifyCodeInput.text.toString()
            )
            loginInfo.put("timestamp", timeStamp.toString())
            loginInfo.put("nonce_str", BusinessHelper.randomString(32))
            BusinessHelper.putEncryptedParams(
                loginInfo.toString(),
                "login_info",
                params
            )
            HttpEngine.getInstance(context).postJson(
                AppConfig.loginUrl(), params.toString(),
                phoneLoginCallback
            )
        }
    }

    private val phoneLoginCallback: ReportingCallback by lazy {
        object : ReportingCallback(AppConfig.loginUrl()) {
            override fun onSuccess(responseCode: Int, responseJson: JSONObject?) {
                hideLoading()
                super.onSuccess(responseCode, responseJson)
                val context = context
                if (context != null) {
                    PreferenceUtils.putString(
                        context,
                        "common",
                        "phone_login_token",
                        responseJson?.optString("phone_login_token")
                    )
                    PreferenceUtils.putString(
                        context,
                        "common",
                        "current_phone",
                        phoneInput.text.toString()
                    )
                }
                (activity as? LoginActivity)?.loginSuccess()
            }

            override fun onError(errorCode: Int, errorJson: JSONObject?) {
                hideLoading()
                super.onError(errorCode, errorJson)
                val retCode = errorJson?.optString("retcode")
                when (retCode) {
                    // login failed
                    "9123650001" -> context?.let {
                        showTipsDialog(
                            it.getString(if (loginType == TYPE_PWD) R.string.login_pwd_not_match else R.string.login_sms_not_match)
                        )
                    }
                    "9123650002" -> {
                        forbiddenLogin(phoneInput.text.toString(), errorJson)
                        showTipsDialog(phoneInput.context.getString(R.string.login_error_limit))
                    }
                    "9123659995" -> {
                        sendWXAuth()
                        val context = context
                        if (context != null) {
                            PreferenceUtils.putString(
                                context,
                                "common",
                                "phone_login_token", errorJson!!.optString(
                                    "phone_login_token"
                                )
                            )
                            PreferenceUtils.putString(
                                context,
                                "common",
                                "current_phone",
                                phoneInput.text.toString()
                            )
                        }
                    }
                    else -> BusinessHelper.handleRetCode(activity, errorJson)
                }
            }
        }
    }

    private fun registerEventBus() {
        BusinessHelper.registerEventBus(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        refreshButtonStatus()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WxEvent) {
        LogUtil.logDebug(logTag, "onEvent: $event")
        when (event.type) {
            1 -> {
                val wxCode = event.extra as? String
                if (wxCode != null) {
                    (activity as? LoginActivity)?.onWXAuthCode(wxCode)
                }
            }
        }
    }
}
