/*
 * Hosts a web page whose address comes from the launching intent and lets that page start account
 * closure. When the page navigates to or requests the close URL, the WebView client hooks show a
 * confirmation dialog. Confirming runs three requests in a chain, each started from the previous
 * one's success callback: the form-encoded close request, the close-info JSON post, then the
 * logout post. The logout step ends the chain whether it succeeds or fails, marking the account
 * closed, clearing stored preferences and login info, and returning to the login screen after a
 * timed message. An error in either of the first two steps hides the loading state and passes the
 * response to BusinessHelper.handleRetCode.
 */
package com.tencent.fit.ccm.base

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.tencent.fit.ccm.CCMApplication
import com.tencent.fit.ccm.AppConfig
import com.tencent.fit.ccm.R
import com.tencent.fit.ccm.auth.BusinessHelper
import com.tencent.fit.ccm.business.login.LoginActivity
import com.tencent.fit.ccm.widget.ToastDialog
import com.tencent.txccm.base.utils.ActivityLauncher
import com.tencent.txccm.base.utils.HttpEngine
import com.tencent.txccm.base.utils.LogUtil
import com.tencent.txccm.base.utils.MainHandler
import com.tencent.txccm.base.utils.PreferenceUtils
import com.tencent.txccm.base.utils.QueryStringBuilder
import com.tencent.txccm.base.widget.CCMCommonDialog

import net.melsatia.ReportingCallback

import org.json.JSONObject

/**
 * Activity with a title bar holding back and close buttons above a WebView; it is its own click
 * listener for those two buttons.
 */
class BusinessWebActivity : BusinessBaseActivity(), View.OnClickListener {
    // URL the page loads to ask for the account to be closed
    private val closeUrl: String = "ccm://account/close"

    /**
     * Assigned in initViews during onCreate; onClick, initWebSettings and onDestroy all assume it
     * has already been set.
     */
    private lateinit var mWebView: WebView

    /**
     * 确认注销弹框
     */
    private var mCloseConfirmDialog: CCMCommonDialog? = null

    // 注销成功的弹框
    protected val closeAccountDialog by lazy {
        // Built lazily on first access in onCloseAccountSuccess, so the dialog exists only once a
        // closure completes; the message is set again there before each show.
        ToastDialog(this, R.style.txccm_no_title_and_full_screen_style).apply {
            setType(2)
            setMessage(getString(R.string.close_account_success))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.txccm_webview)
        initViews()
    }

    private fun initViews() {
        mWebView = findViewById(R.id.webview)

        val backBtn = findViewById<ImageView>(R.id.btn_back)
        backBtn.setColorFilter(Color.WHITE)
        backBtn.setOnClickListener(this)

        findViewById<View>(R.id.btn_close).setOnClickListener(this)

        initWebSettings()

        // The page address is read from the "web_url" extra of the launching intent.
        val url = intent.getStringExtra("web_url")
        LogUtil.logDebug(logTag, "url: $url")
        mWebView.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        mWebView.removeAllViews()
        mWebView.destroy()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_close -> {
                finish()
            }
            R.id.btn_back -> {
                // Back first walks the WebView's own history and closes the activity only when
                // there is no earlier page; the close button always finishes directly.
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                } else {
                    finish()
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected fun initWebSettings() {
        val webSettings: WebSettings = mWebView.getSettings()
        webSettings.setAllowFileAccess(true)
        webSettings.setBuiltInZoomControls(true)
        webSettings.setSupportZoom(true)
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        try {
            webSettings.javaScriptEnabled = true
        } catch (e: Exception) {
        }
        webSettings.savePassword = false
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.saveFormData = false
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true // 设置是否启用了DOM存储API
        // From Jelly Bean on, pages loaded from file URLs may not reach other file URLs or other
        // origins, even though general file access is enabled above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false)
            webSettings.setAllowUniversalAccessFromFileURLs(false)
        }
        // These named JavaScript interfaces are removed only on API levels 11 through 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_")
            mWebView.removeJavascriptInterface("accessibility")
            mWebView.removeJavascriptInterface("accessibilityTraversal")
        }

        // 禁用debug
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static setting, so from KitKat on it turns off content debugging for every
            // WebView in the process, not just this one.
            WebView.setWebContentsDebuggingEnabled(false)
        }

        // Hide zoom controls
        try {
            // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
            webSettings.builtInZoomControls = true
            webSettings.displayZoomControls = false
        } catch (e: NoSuchMethodError) {
        }
        // Three hooks watch for the close URL: the two shouldInterceptRequest overloads cover
        // resource requests on older and newer API levels and only show the dialog, letting the
        // request proceed; shouldOverrideUrlLoading catches top-level navigation and returns true
        // so the WebView does not try to load the custom scheme.
        mWebView.setWebViewClient(object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {
                if (TextUtils.equals(closeUrl, url)) {
                    showConfirmDialog()
                }
                return super.shouldInterceptRequest(view, url)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                if (TextUtils.equals(closeUrl, request?.url?.toString())) {
                    showConfirmDialog()
                }
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (TextUtils.equals(closeUrl, url)) {
                    showConfirmDialog()
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        })
        mWebView.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // The page's title is copied into the title bar each time the WebView reports one.
                findViewById<TextView>(R.id.tv_title).setText(title)
            }
        })
    }

    private fun showConfirmDialog() {
        // The dialog is built and shown through the handler from MainHandler instead of inline,
        // because shouldInterceptRequest is called on a WebView background thread rather than the
        // UI thread.
        MainHandler.getHandler().post(object : Runnable {
            override fun run() {
                // The dialog is created once and kept in mCloseConfirmDialog, so later triggers
                // reuse that instance until dismissDialog clears the field.
                if (mCloseConfirmDialog == null) {
                    mCloseConfirmDialog = CCMCommonDialog(this@BusinessWebActivity).apply {
                        setContent("确认注销",
                            "注销后将无法享用乘车码提供的权益及服务，确认注销吗？",
                            "继续注销",
                            "暂不注销",
                            object : CCMCommonDialog.ConfirmListener {
                                override fun onCancel() {
                                    dismissDialog()
                                }

                                override fun onConfirm() {
                                    dismissDialog()
                                    // Closing the dialog first, then submitCloseAccount starts the
                                    // three-request chain.
                                    submitCloseAccount()
                                }
                            }
                        )
                        // The user must pick one of the two buttons; back presses and outside taps
                        // do not dismiss it.
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                    }
                }

                this@BusinessWebActivity.showDialog(mCloseConfirmDialog!!)
            }
        })
    }

    fun dismissDialog() {
        // The field is cleared only when the dialog was showing, so the next trigger builds a
        // fresh dialog; otherwise the cached instance is kept.
        if (mCloseConfirmDialog != null) {
            if (mCloseConfirmDialog?.isShowing == true) {
                mCloseConfirmDialog?.dismiss()
                mCloseConfirmDialog = null
            }
        }
    }

    fun onCloseAccountSuccess() {
        hideLoading()
        // The application-wide flag is set and the "FlutterSharedPreferences" store is cleared
        // before the success dialog appears.
        CCMApplication.accountClosed = true
        PreferenceUtils.clear(this, "FlutterSharedPreferences")
        runOnUiThread(Runnable {
            closeAccountDialog.setMessage(getString(R.string.close_account_success))
            showDialog(closeAccountDialog)
            // After 3000 ms the success dialog closes, stored login info is cleared, LoginActivity
            // starts and this activity finishes; an exception in any step ends the sequence there
            // without being rethrown.
            MainHandler.getHandler().postDelayed(object : Runnable {
                override fun run() {
                    try {
                        closeAccountDialog.dismiss()
                        BusinessHelper.clearLoginInfo(this@BusinessWebActivity)
                        ActivityLauncher.startActivity(this@BusinessWebActivity, LoginActivity::class.java)
                        finish()
                    } catch (e:Exception){

                    }
                }
            }, 3000)
        })
    }

    fun submitCloseAccount() {
        // Loading stays shown across all three requests; it is hidden on an error in the first two
        // steps or in onCloseAccountSuccess.
        showLoading()
        // Call API
        val json: JSONObject = BusinessHelper.buildCommonParams(this)
        // The common params become cookie pairs after a fixed "from=tx_app;" entry, in the
        // JSONObject's key order; e.g. {"a":1,"b":"x"} gives "from=tx_app;a=1;b=x;".
        val cookie = StringBuilder("from=tx_app;")
        var key: String
        val iter: Iterator<Any?> = json.keys()
        while (iter.hasNext()) {
            key = iter.next() as String
            cookie.append(key).append("=").append(json.get(key)).append(";")
        }
        val headers: MutableMap<String, String> = HashMap()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["cookie"] = cookie.toString()
        // The body is these three fixed fields encoded by QueryStringBuilder.buildSortedQuery,
        // matching the form Content-Type header set above.
        val params: HashMap<String, Any> = HashMap()
        params["req_from"] = "ccm_app"
        params["version"] = "3.1.4"
        params["scene"] = "1"
        HttpEngine.getInstance(this)
            .postTextWithHeaders(AppConfig.getCloseAccountUrl(), QueryStringBuilder.buildSortedQuery(params), headers,
                object : ReportingCallback(AppConfig.getCloseAccountUrl()) {
                    override fun onError(code: Int, response: JSONObject?) {
                        super.onError(code, response)
                        hideLoading()
                        BusinessHelper.handleRetCode(this@BusinessWebActivity, response)
                    }

                    override fun onSuccess(code: Int, response: JSONObject?) {
                        super.onSuccess(code, response)
                        // Success moves to the second step on the UI thread.
                        runOnUiThread(Runnable { submitCloseAccountInfo() })
                    }
                })
    }

    fun submitCloseAccountInfo() {
        // Second step: the same common params are posted as a JSON body rather than as cookie
        // pairs.
        val json: JSONObject = BusinessHelper.buildCommonParams(this)
        HttpEngine.getInstance(this)
            .postJson(AppConfig.getCloseAccountInfoUrl(),
                json.toString(),
                object : ReportingCallback(AppConfig.getCloseAccountInfoUrl()) {
                    override fun onError(code: Int, response: JSONObject?) {
                        super.onError(code, response)
                        hideLoading()
                        BusinessHelper.handleRetCode(this@BusinessWebActivity, response)
                    }

                    override fun onSuccess(code: Int, response: JSONObject?) {
                        super.onSuccess(code, response)
                        // Success moves to the final logout step on the UI thread.
                        runOnUiThread(Runnable { confirmCloseAccount() })
                    }
                })
    }

    fun confirmCloseAccount() {
        // Both callbacks call onCloseAccountSuccess, so a failed logout still completes the
        // closure flow on the client.
        HttpEngine.getInstance(this).postJson(AppConfig.getLogoutUrl(), BusinessHelper.buildCommonParams(this).toString(), object : ReportingCallback(AppConfig.getLogoutUrl()) {
            override fun onError(code: Int, response: JSONObject?) {
                super.onError(code, response)
               onCloseAccountSuccess()
            }

            override fun onSuccess(code: Int, response: JSONObject?) {
                super.onSuccess(code, response)
                onCloseAccountSuccess()
            }
        })
    }

}
