/*
 * Runs a two-step password change screen: the user first proves a phone number with an SMS code,
 * then types a new password twice. Clicks go through onClick to three request methods that post
 * JSON with HttpEngine, and each request has its own lazily built ReportingCallback. The send-code
 * callback starts a countdown whose listener methods lock the phone field and send button until it
 * ends. The check-code callback swaps the phone panel for the password panel, and the change
 * callback closes the screen. mVerifyCode is set during the check step and sent again in the
 * change request, so it must be assigned first.
 */
package com.tencent.fit.ccm.business.my.fragment

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import base.controller.CountdownController
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.base.TitleBarFragment
import com.tencent.txccm.base.utils.EditTextUtil
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.PreferenceUtils
import com.tencent.txccm.base.utils.ToastHelper
import net.melsatia.ReportingCallback
import org.json.JSONObject

/**
 * The fragment is its own click listener and countdown listener, so views and the countdown
 * controller report back into this one object.
 */
class ChangePwdFragment : TitleBarFragment(), View.OnClickListener, CountdownController.CountdownListener {

    private lateinit var mPhoneContainer: View
    private lateinit var mPwdContainer: View
    private lateinit var mNextButton: Button
    private lateinit var mConfirmButton: Button
    private lateinit var mPhoneInput: TextView
    private lateinit var mVerifyCodeInput: EditText
    private lateinit var mSendCodeButton: TextView
    private lateinit var mNewPwdInput: EditText
    private lateinit var mNewPwdAgInput: EditText
    private lateinit var mNewPwdEye: ImageView
    private lateinit var mNewPwdAgEye: ImageView
    /**
     * Holds the code as typed at the check step; requestChangePwd sends this copy, not the field,
     * and being lateinit it throws if read before requestCheckSmsCode runs.
     */
    private lateinit var mVerifyCode: String

    /**
     * Shared by the phone and code fields, so an edit to either one re-checks both; for example, a
     * filled phone with an empty code keeps Next disabled.
     */
    private val mPhoneInputWatcher : TextWatcher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mNextButton.isEnabled = mPhoneInput.text.isNotEmpty() && mVerifyCodeInput.text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }

    /**
     * Only checks that both password fields are non-empty; matching and password rules are checked
     * later in requestChangePwd.
     */
    private val mPwdInputWatcher : TextWatcher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mConfirmButton.isEnabled = mNewPwdAgInput.text.isNotEmpty() && mNewPwdInput.text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_change_pwd

    override fun getTitle(): String = getString(R.string.change_pwd)

    /**
     * Binds views, wires listeners and shows only the phone step; the watchers are added before
     * the phone is prefilled, so that prefill runs the phone watcher too.
     */
    override fun initUI(rootView: View) {
        mPhoneContainer = rootView.findViewById(R.id.phone_container)
        mPwdContainer = rootView.findViewById(R.id.pwd_container)

        mNextButton = rootView.findViewById(R.id.btn_next_step)
        mConfirmButton = rootView.findViewById(R.id.btn_confirm)

        mPhoneInput = rootView.findViewById(R.id.phone_input)
        mVerifyCodeInput = rootView.findViewById(R.id.verify_code_input)
        mSendCodeButton = rootView.findViewById(R.id.send_verify_code)

        mNewPwdInput = rootView.findViewById(R.id.pwd_input)
        mNewPwdAgInput = rootView.findViewById(R.id.pwd_input_ag)

        mNewPwdEye = rootView.findViewById(R.id.new_pwd_eye)
        mNewPwdAgEye = rootView.findViewById(R.id.new_pwd_eye_ag)

        mNextButton.setOnClickListener(this)
        mConfirmButton.setOnClickListener(this)
        mSendCodeButton.setOnClickListener(this)

        mNewPwdAgEye.setOnClickListener(this)
        mNewPwdEye.setOnClickListener(this)

        mPhoneInput.addTextChangedListener(mPhoneInputWatcher)
        mVerifyCodeInput.addTextChangedListener(mPhoneInputWatcher)
        mNewPwdInput.addTextChangedListener(mPwdInputWatcher)
        mNewPwdAgInput.addTextChangedListener(mPwdInputWatcher)

        mPhoneContainer.visibility = View.VISIBLE
        mPwdContainer.visibility = View.GONE
        // Watchers fire only on edits, so Next must start disabled; with the code field still
        // empty, the prefill below leaves it disabled.
        mNextButton.isEnabled = false

        // Caps both new password fields at 16 characters; longer input is cut to 16 rather than
        // refused.
        mNewPwdInput.filters = arrayOf(InputFilter.LengthFilter(16))
        mNewPwdAgInput.filters = arrayOf(InputFilter.LengthFilter(16))
        // Prefills the phone from the "common" preferences under "current_phone", or empty if
        // unset; it throws when the fragment has no context.
        mPhoneInput.text = PreferenceUtils.getString(context ?: throw NullPointerException(),
            "common", "current_phone", "")
        mTitleBar.title.setTextColor(ContextCompat.getColor(mTitleBar.context, R.color.main_content_color))


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Dispatches by view id; a null view or an unlisted id does nothing.
     */
    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.btn_next_step -> requestCheckSmsCode()
            R.id.send_verify_code -> requestSendSmsCode()
            // The visibility is toggled first and then read back, so the icon shows the state
            // after the toggle.
            R.id.new_pwd_eye -> {
                EditTextUtil.togglePasswordVisibility(mNewPwdInput)
                mNewPwdEye.setImageResource(
                    if (EditTextUtil.isPasswordVisible(mNewPwdInput)) R.drawable.icon_open_eye else R.drawable.icon_close_eye

                )
            }

            R.id.new_pwd_eye_ag ->  {
                EditTextUtil.togglePasswordVisibility(mNewPwdAgInput)
                mNewPwdAgEye.setImageResource(
                    if (EditTextUtil.isPasswordVisible(mNewPwdAgInput)) R.drawable.icon_open_eye else R.drawable.icon_close_eye
                )
            }

            R.id.btn_confirm -> requestChangePwd()
        }
    }

    /**
     * Each countdown callback skips view updates when there is no activity or it is finishing.
     */
    override fun onCountDownFinish() {
        activity?.let {
            if (!it.isFinishing) {
                mSendCodeButton.isEnabled = true
                mPhoneInput.isEnabled = true
                mSendCodeButton.text = getString(R.string.get_verify_code)
            }
        }
    }

    override fun onCountDownUpdate(leftCount: Int, totalCount: Int) {
        activity?.let {
            if (!it.isFinishing) {
                mSendCodeButton.text = getString(R.string.count_down_sms, leftCount)
            }
        }
    }

    /**
     * The phone field is locked while a code is pending; the first label uses a fixed 60, and
     * later labels come from onCountDownUpdate's leftCount.
     */
    override fun onCountDownStart() {
        activity?.let {
            if (!it.isFinishing) {
                mSendCodeButton.isEnabled = false
                mPhoneInput.isEnabled = false
                mSendCodeButton.text = getString(R.string.count_down_sms, 60)
            }
        }
    }

    /**
     * Called from the check-code callback, so the view changes are posted to the UI thread;
     * nothing happens if the activity is gone.
     */
    private fun jumpToPwdPage() {
        //切换到设置新密码界面
        activity?.runOnUiThread {
            mPhoneContainer.visibility = View.GONE
            mPwdContainer.visibility = View.VISIBLE
            // Confirm is reset to disabled because the password watcher has not fired yet for this
            // step.
            mConfirmButton.isEnabled = false
            mNewPwdEye.setImageResource(R.drawable.icon_close_eye)
            mNewPwdAgEye.setImageResource(R.drawable.icon_close_eye)
            // Toggling only when visible leaves each field masked, matching the closed-eye icons
            // set just above.
            if(EditTextUtil.isPasswordVisible(mNewPwdInput)) {
                EditTextUtil.togglePasswordVisibility(mNewPwdInput)
            }
            if(EditTextUtil.isPasswordVisible(mNewPwdAgInput)) {
                EditTextUtil.togglePasswordVisibility(mNewPwdAgInput)
            }
        }
    }

    /**
     * Checks run in order, mismatch first, then BusinessHelper.isValidPassword; each failure shows
     * a toast and returns before the loading dialog appears.
     */
    private fun requestChangePwd() {
        val context = context ?: return
        var input = mNewPwdInput.text.toString()
        var inputAg = mNewPwdAgInput.text.toString()
        if (input != inputAg) {
            ToastHelper.getInstance().showToast(context, R.string.input_pwd_not_same)
            return
        } else if (!BusinessHelper.isValidPassword(input)) {
            ToastHelper.getInstance().showToast(context, R.string.validate_pwd_tip)
            return
        }

        //弹进度框
        showLoading("")
        // The phone, signed password, timestamp and nonce go into an encrypted "pwd_info" entry,
        // while verify_code is added to the outer request as it stands.
        val jsonReq = BusinessHelper.buildCommonParams(context)
        val pwdInfoJson = JSONObject()
        pwdInfoJson.put("phone", mPhoneInput.text)
        pwdInfoJson.put("new_pwd", BusinessHelper.signPassword(input))
        // The timestamp is in whole seconds as a string; for example, 12345678 ms becomes "12345".
        pwdInfoJson.put("timestamp", (System.currentTimeMillis() / 1000).toString())
        pwdInfoJson.put("nonce_str", BusinessHelper.randomString(32))


        BusinessHelper.putEncryptedParams(pwdInfoJson.toString(), "pwd_info", jsonReq)
        jsonReq.put("verify_code", mVerifyCode)
        HttpEngine.getInstance(context)
            .postJson(AppConfig.changePwdUrl(), jsonReq.toString(), mChangePwdCallBack)
    }


    /**
     * Unlike requestSendSmsCode, this does not check the phone format; the phone is always sent
     * encrypted under "phone".
     */
    private fun requestCheckSmsCode() {
        val context = context ?: return
        //构造请求体
        val map = BusinessHelper.buildCommonParams(context)
        BusinessHelper.putEncryptedParams(mPhoneInput.text.toString(), "phone", map)
        // The code is saved before sending so the later change request reuses exactly what was
        // verified.
        mVerifyCode = mVerifyCodeInput.text.toString()
        map.put("verify_code", mVerifyCode)

        //弹进度框
        showLoading("")

        //执行请求
        HttpEngine.getInstance(context)
            .postJson(AppConfig.checkSmsCodeUrl(), map.toString(), mCheckSmsCallback)
    }

    /**
     * The phone is validated before showing loading, so an invalid number never leaves the dialog
     * on screen.
     */
    private fun requestSendSmsCode() {
        val context = context ?: return
        if (!BusinessHelper.isValidPhone(mPhoneInput.text.toString())) {
            ToastHelper.getInstance().showToast(context, R.string.phone_input_error)
            return
        }
        //弹进度框
        showLoading("")
        //构造请求体
        val map = BusinessHelper.buildCommonParams(context)
        BusinessHelper.putEncryptedParams(mPhoneInput.text.toString(), "phone", map)
        //执行请求
        HttpEngine.getInstance(context)
            .postJson(AppConfig.sendSmsCodeUrl(), map.toString(), mSendSmsCallback)
    }


    /**
     * Each callback passes its own URL to ReportingCallback, and the super calls keep that
     * base-class handling on both paths.
     */
    private val mSendSmsCallback : ReportingCallback by lazy {
        object : ReportingCallback(AppConfig.sendSmsCodeUrl()) {
            override fun onSuccess(cmd: Int, ret: JSONObject?) {
                //隐藏进度框
                hideLoading()
                super.onSuccess(cmd, ret)
                //开始倒计时
                countdownController.startCountDown(ret?.optInt("sms_ttl") ?: 60, this@ChangePwdFragment, true)
            }

            /**
             * The error is passed to handleRetCode with the activity, which may be null if the
             * screen has gone.
             */
            override fun onError(code: Int, ret: JSONObject?) {
                //隐藏进度框
                hideLoading()
                super.onError(code, ret)
                //处理返回码
                BusinessHelper.handleRetCode(activity, ret)
            }
        }
    }

    /**
     * Success moves on to the password panel; mVerifyCode was already saved when the request was
     * sent.
     */
    private val mCheckSmsCallback : ReportingCallback by lazy {
        object : ReportingCallback(AppConfig.checkSmsCodeUrl()) {
            override fun onSuccess(cmd: Int, ret: JSONObject?) {
                super.onSuccess(cmd, ret)
                //隐藏进度框
                hideLoading()

                //验证通过，跳转到新密码页面
                jumpToPwdPage()
            }

            override fun onError(code: Int, ret: JSONObject?) {
                super.onError(code, ret)
                //隐藏进度框
                hideLoading()
                //处理返回码
                BusinessHelper.handleRetCode(activity, ret)
            }
        }
    }

    /**
     * Success closes the screen with finish(); on error the typed passwords stay in place so the
     * user can retry.
     */
    private val mChangePwdCallBack : ReportingCallback by lazy {
        object : ReportingCallback(AppConfig.changePwdUrl()) {
            override fun onSuccess(cmd: Int, ret: JSONObject?) {
                super.onSuccess(cmd, ret)
                //隐藏进度框
                hideLoading()
                //修改密码成功
                finish()
            }

            override fun onError(code: Int, ret: JSONObject?) {
                super.onError(code, ret)
                //隐藏进度框
                hideLoading()
                //提示错误
                BusinessHelper.handleRetCode(activity, ret)
            }
        }
    }
}
