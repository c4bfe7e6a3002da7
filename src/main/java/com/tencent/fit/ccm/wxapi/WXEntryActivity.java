/*
 * Entry activity that receives callbacks from the WeChat OpenSDK, turns them into an intent for a
 * jump activity, and then finishes itself. onCreate and onNewIntent hand the current intent to
 * IWXAPI.handleIntent, which calls onReq or onResp on this object. Responses are routed by type,
 * each forwarding a wx_type code and a wx_result string; responses with an unknown type or a
 * rejected login just finish. The other lifecycle methods only write log lines.
 */
package com.tencent.fit.ccm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.fit.ccm.business.wx.WXJumpActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.ToastHelper;

public class WXEntryActivity
    extends Activity
    implements IWXAPIEventHandler {

  private static final String TAG = WXEntryActivity.class.getSimpleName();
  // IWXAPI 是第三方app和微信通信的openApi接口
  private IWXAPI wxApi;


  @Override
  public void finish() {
    LogUtil.enqueueWrite("", "WXEntryActivity finish");
    super.finish();
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LogUtil.enqueueWrite("demo", "WXEntryActivity onCreate");
    super.onCreate(savedInstanceState);
    //设置成竖屏
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // The API object is built per activity instance and must exist before onNewIntent uses it.
    wxApi = WXAPIFactory
        .createWXAPI(this, "YOUR_WX_APP_ID");
    wxApi.handleIntent(getIntent(), this);
  }


  @Override
  protected void onDestroy() {
    LogUtil.enqueueWrite("demo", "WXEntryActivity onDestroy");
    super.onDestroy();
  }


  @Override
  protected void onNewIntent(Intent intent) {
    LogUtil.enqueueWrite("demo", "WXEntryActivity onNewIntent");
    super.onNewIntent(intent);
    // setIntent makes getIntent return the new intent; without it the original launch intent would
    // be handled again.
    setIntent(intent);
    wxApi.handleIntent(getIntent(), this);
  }


  @Override
  public void onPause() {
    super.onPause();
    LogUtil.enqueueWrite("", "WXEntryActivity onPause");
  }


  /**
   * 微信发送请求到第三方应用时，会回调到该方法
   */
  @Override
  public void onReq(BaseReq baseReq) {
    LogUtil.enqueueWrite(TAG, "WXEntryActivity onReq");
    int type = baseReq.getType();
    LogUtil.enqueueWrite(TAG, "type = " + type);
    LogUtil.enqueueWrite(TAG, "openId = " + baseReq.openId);
    LogUtil.enqueueWrite(TAG, "transaction = " + baseReq.transaction);
    // Only type 4 is acted on; other requests are logged and the activity stays open.
    switch (type) {
      case 4:
        // Back from the SDK's contract page (OpenWebview): its own page resends the card certificate request.
        Intent intent = new Intent();
        // This is the WXJumpActivity from the appsdk package, not the one imported at the top that
        // onResp uses. It gets wx_type 1 and a fixed "ok".
        intent.setClass(this, com.tencent.txccm.appsdk.business.logic.common.page.WXJumpActivity.class);
        intent.putExtra("wx_type", 1);
        intent.putExtra("wx_result", "ok");
        startActivity(intent);
        finish();
        break;
      default:
        break;
    }
  }


  @Override
  public void onResp(BaseResp baseResp) {
    LogUtil.enqueueWrite(TAG, "WXEntryActivity onRedp");
    // The type handled here is logged as a payment finish. It shows a toast with the error code
    // and closes without forwarding anything.
    if (baseResp.getType() == 5) {
      LogUtil.enqueueWrite(TAG,
          "onPayFinish,errCode=" + baseResp.errCode + "， errStr=" + baseResp.errStr);
      ToastHelper.getInstance()
          .showToast(this, "支付回调： " + baseResp.errCode);
      finish();
      return;
    }
    int type = baseResp.getType();
    LogUtil.enqueueWrite(TAG, "handleWxCallback  baseResp.getType() = " + type);
    Intent intent;
    String wxResult;
    // Type 1 is read as a SendAuth.Resp. It is forwarded only when the state echoes "ccm_sendauth"
    // and errCode is 0, and the authorization code becomes wx_result with wx_type 2.
    if (type == 1) {
      int errcode = baseResp.errCode;
      String state = ((SendAuth.Resp) baseResp).state;
      LogUtil.enqueueWrite(TAG, "handleWxCallback  errcode = " + errcode);
      LogUtil.enqueueWrite(TAG, "handleWxCallback  state = " + state);
      if (!"ccm_sendauth".equals(state) || errcode != 0) {
        finish();
        return;
      }
      intent = new Intent();
      intent.setClass(this, WXJumpActivity.class);
      intent.putExtra("wx_type", 2);
      wxResult = ((SendAuth.Resp) baseResp).code;
    } else if (type == 19) {
      //小程序 打开的交互回调
      String wxExtraInfo = ((WXLaunchMiniProgram.Resp) baseResp).extMsg;
      LogUtil.enqueueWrite(TAG, "back from minipro: " + wxExtraInfo);
      // The mini program's extMsg is forwarded as-is with wx_type 3.
      intent = new Intent();
      intent.setClass(this, WXJumpActivity.class);
      intent.putExtra("wx_type", 3);
      wxResult = wxExtraInfo;
    } else if (type == 25) {
      //微信内部网页打开交互结果回调
      WXOpenBusinessWebview.Resp response = (WXOpenBusinessWebview.Resp) baseResp;
      String resultInfo = response.resultInfo;
      LogUtil.enqueueWrite(TAG, "back from WXOpenBusinessWebview: " + resultInfo);
      intent = new Intent();
      intent.setClass(this, WXJumpActivity.class);
      intent.putExtra("wx_type", 1);
      // Only success or failure is forwarded: an empty or null resultInfo becomes "failed",
      // anything else becomes "ok", with wx_type 1.
      wxResult = TextUtils.isEmpty(resultInfo) ? "failed" : "ok";
    } else {
      finish();
      return;
    }
    // Every forwarding branch reaches this point with intent and wxResult set. The activity
    // finishes right after starting the jump, so it does not remain on the back stack.
    intent.putExtra("wx_result", wxResult);
    startActivity(intent);
    finish();
  }


  @Override
  public void onResume() {
    super.onResume();
    LogUtil.enqueueWrite("", "WXEntryActivity onResume");
  }


  @Override
  public void onStart() {
    super.onStart();
    LogUtil.enqueueWrite("", "WXEntryActivity onStart");
  }


  @Override
  public void onStop() {
    super.onStop();
    LogUtil.enqueueWrite("", "WXEntryActivity onStop");
  }
}
