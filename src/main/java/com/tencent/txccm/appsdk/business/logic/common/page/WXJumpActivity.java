/*
 * Relays between the SDK flow and WeChat. When started with jump_type, it sends a WeChat auth
 * request (0) or opens the entrust page with trust_pay_info (1). When started without jump_type,
 * it treats the intent as a WeChat result carrying wx_type and wx_result. Both onCreate and
 * onNewIntent route the same way, so a reused instance handles the return trip. A pause followed
 * by a resume with no result extras is treated as the user backing out.
 */
package com.tencent.txccm.appsdk.business.logic.common.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.txccm.appsdk.business.logic.fetch.FetchLogic;
import com.tencent.txccm.base.utils.LogUtil;

import app.config.SdkEntry;
import app.config.StringRes;
import app.ccm.cert.logic.RegisterLogic;
import ccm.app.open.account.OpenAccountManager;

public class WXJumpActivity extends BusinessActivity {

    private static final String TAG = WXJumpActivity.class.getSimpleName();

    /**
     * Set on the first onPause. onResume acts only once this is true, so the resume right after
     * creation is ignored.
     */
    private boolean paused;

    private void handleJumpType(int jumpType, Intent intentParam) {
        // Any jumpType other than 0 or 1 does nothing and leaves the activity open.
        if (jumpType == 0) {
            jumpToAuth();
        } else if (jumpType == 1) {
            jumpToTrustPay(intentParam.getStringExtra("trust_pay_info"));
        }
    }

    private void jumpToTrustPay(String trustpayInfo) {
        LogUtil.logDebug(TAG, "jumpToTrustPay() called with: trustpayInfo = [" + trustpayInfo + "] ," +
                "commonLogic is in-process : " + OpenAccountManager.getInstance().isRunning());
        // A request goes to WeChat only while the account flow is running; otherwise the activity
        // just closes.
        if (OpenAccountManager.getInstance().isRunning()) {
            OpenWebview.Req req = new OpenWebview.Req();
            // trust_pay_info is appended as the raw query string, so it has to arrive already
            // URL-encoded.
            req.url = "https://api.mch.weixin.qq.com/papay/entrustweb?" + trustpayInfo;
            OpenAccountManager.getInstance().getWxApi().sendReq(req);
        } else {
            this.finish();
        }
    }

    private void handleWXCallback(final Intent intentParam) {
        final int type = intentParam.getIntExtra("wx_type", 0);
        final String result = intentParam.getStringExtra("wx_result");

        LogUtil.logDebug(TAG, "processWXCallBack() called type = [" + type + "] result = [" + result + "]");
        switch (type) {
            case 1: //微信用户签约协议
                // Debug builds fail fast on a non-ok result, while release builds carry on as if
                // it succeeded.
                if (SdkEntry.isDebugBuild() && !TextUtils.equals("ok", result)) {
                    throw new RuntimeException("wx_result is error !");
                }
                // RegisterLogic takes precedence when both are running; if neither is, the
                // callback is ignored.
                if (RegisterLogic.getInstance().isRunning()) {
                    OpenAccountManager.getInstance().sendOpenTrustPay(WXJumpActivity.this);
                } else if (FetchLogic.getInstance().isRunning()) {
                    FetchLogic.getInstance().resendCardCert(WXJumpActivity.this);
                }

                break;
            case 2: //WX 授权结束
                // The value from wx_result is passed to sendLogin unchanged.
                OpenAccountManager.getInstance().sendLogin(WXJumpActivity.this, result);
                break;
            default:
                if (SdkEntry.isDebugBuild())
                    throw new RuntimeException("wx_type is error ! ");
                break;
        }
    }


    private void jumpToAuth() {
        LogUtil.logDebug(TAG, "jumpToAuth() called, commonLogic is in-process : " + OpenAccountManager.getInstance().isRunning());
        if (OpenAccountManager.getInstance().isRunning()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "SDK_sendauth";
            OpenAccountManager.getInstance().getWxApi().sendReq(req);
        } else {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        int jumpType = intent.getIntExtra("jump_type", -1);
        LogUtil.logDebug(TAG, "onCreate jumpType= [" + jumpType + "]");
        // -1 is the default for a missing jump_type, so its absence marks a WeChat callback.
        if (jumpType != -1) {
            handleJumpType(jumpType, intent);
        } else {
            handleWXCallback(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int jumpType = intent.getIntExtra("jump_type", -1);
        LogUtil.logDebug(TAG, "onNewIntent jumpType= [" + jumpType + "]");
        if (jumpType != -1) {
            handleJumpType(jumpType, intent);
        } else {
            handleWXCallback(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!paused) {
            paused = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            // getIntent() is still the launch intent, since onNewIntent never calls setIntent. If
            // that intent has neither pay_sign nor wx_type and the activity comes back to the
            // front, this is taken as a cancel: the activity finishes and reports 100005.
            if (!getIntent().hasExtra("pay_sign") && !getIntent().hasExtra("wx_type")) {
                WXJumpActivity.this.finish();
                OpenAccountManager.getInstance().sendCallbackByResId(100005, StringRes.txccm_user_cancel);
            }
        }
    }
}
