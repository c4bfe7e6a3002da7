/*
 * Forwards requests from the app to WeChat and relays WeChat's replies back over EventBus,
 * finishing itself after each one. An intent with a jump_type extra can arrive in onCreate or in
 * onNewIntent. dispatchJumpType routes it to an auth, trust-pay or mini-program request, sent
 * through the wxApi created in onCreate. Without that extra the intent is treated as a reply, and
 * processWXCallBack maps its wx_type to a WxEvent. The paused flag, set by onPause, lets onResume
 * post WxEvent(3, null) when the launching intent carries neither pay_sign nor wx_type.
 */
package com.tencent.fit.ccm.business.wx;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.txccm.base.activity.BaseActivity;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.fit.ccm.auth.BusinessHelper;
import com.tencent.fit.ccm.business.wx.event.WxEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信中转Activity
 * 通过不同的标志位，处理不同的跳转
 * 0 微信授权登陆
 * 1 微信托管支付
 * 2 微信小程序
 */

public class WXJumpActivity extends BaseActivity
{
    private static final String TAG = WXJumpActivity.class.getSimpleName();


    /**
     * Created in onCreate and detached in onDestroy, and every send in this class goes through it,
     * so no request can be dispatched before onCreate has run.
     */
    private IWXAPI wxApi;
    /**
     * Set to true by the first onPause and never cleared in this class, so every later onResume
     * goes through the check there.
     */
    private boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        Intent intent = getIntent();
        // -1 marks a missing jump_type extra, and 0, 1 and 2 are the request kinds; any other
        // value ends in the default branch of dispatchJumpType.
        int jumpType = intent.getIntExtra("jump_type",-1);
        LogUtil.logDebug(TAG,"onCreate jumpType= [" + jumpType + "]");
        if (jumpType != -1) {
            dispatchJumpType(jumpType,intent);
        } else {
            processWXCallBack(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wxApi.detach();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int jumpType = intent.getIntExtra("jump_type",-1);
        LogUtil.logDebug(TAG,"onNewIntent jumpType= [" + jumpType + "]");
        if (jumpType != -1) {
            dispatchJumpType(jumpType,intent);
        } else {
            processWXCallBack(intent);
        }
    }

    /**
     * finish is reached after every branch, including an unknown type, so the activity is always
     * asked to close right after sending.
     */
    private void dispatchJumpType(int jumpType,Intent intent) {
        switch (jumpType) {
            case 0:
                unregisterHomeKeyReceiver();
                break;
            case 1:
                jumpToTrustPay(intent.getStringExtra("trust_pay_info"));
                break;
            case 2:
                jumpToMiniProgram(intent);
                break;
            default:
                BusinessHelper.logMessage(TAG,"jump type is error");
                break;
        }
        finish();
    }

    private void jumpToTrustPay(String trustpayInfo){
        LogUtil.logDebug(TAG,"jumpToTrustPay() called with: trustpayInfo = [" + trustpayInfo + "]");
        try {
            WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
            req.businessType = 9;
            // Keeps only the text after the last '?', or the whole string when there is none,
            // because lastIndexOf gives -1 and -1 + 1 is 0; for example page?a=1&b=2 hands a=1&b=2
            // to formToMap. A null extra throws here and is caught below, so nothing is sent.
            req.queryInfo = CommonUtils.formToMap(trustpayInfo.substring(trustpayInfo.lastIndexOf("?") + 1));
            wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpToMiniProgram(Intent intent) {
        String path = intent.getStringExtra("minipro_path");
        LogUtil.logDebug(TAG,"jumpToHelperMinipro() called with: path = [" + path + "]");

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = intent.getStringExtra("minipro_username");
        req.path = intent.getStringExtra("minipro_path");
        // Falls back to 0 when the minipro_version extra is absent.
        req.miniprogramType = intent.getIntExtra("minipro_version",0);

        wxApi.sendReq(req);
    }

    private void processWXCallBack(Intent intent) {
        int type = intent.getIntExtra("wx_type",0);
        String result = intent.getStringExtra("wx_result");
        LogUtil.logDebug(TAG,"processWXCallBack() called type = [" + type + "] result = [" + result + "]");
        // The incoming wx_type is not the posted event code: 1 becomes 2, 2 becomes 1 and 3
        // becomes 4. A missing wx_type reads as 0 and is only logged.
        switch (type) {
            case 1:
                EventBus.getDefault().post(new WxEvent(2,result));
                break;
            case 2:
                EventBus.getDefault().post(new WxEvent(1,result));
                break;
            case 3:
                EventBus.getDefault().post(new WxEvent(4,result));
                break;
            default:
                BusinessHelper.logMessage(TAG,"wx_type is error !");
                break;
        }
        finish();
    }

    private void unregisterHomeKeyReceiver() {
        LogUtil.logDebug(TAG,"jumpToAuth() called");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "ccm_sendauth";
        wxApi.sendReq(req);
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
            // getIntent still returns the launching intent, because onNewIntent here does not call
            // setIntent, so extras on later intents never reach this check.
            Intent intent = getIntent();
            if (intent.hasExtra("pay_sign") || intent.hasExtra("wx_type")) {
                // 带有回调结果，这里不处理
            } else {
                EventBus.getDefault().post(new WxEvent(3, null));
                finish();
            }
        }
    }

}
