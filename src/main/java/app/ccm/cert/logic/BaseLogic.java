/*
 * Base for flow logic objects. initParams copies the caller's map into fields and marks the flow
 * running, and checkParams validates and saves the app and card ids. appendCommonParams and
 * verifySign serve requests, and finishing goes sendCallback, dismissLoading, onFinishLogic,
 * release. release clears the per-flow state, finishes the tracked Activity and cancels the
 * pending timer. The tracked Activity, skey values and pending flag are static, so all flows share
 * them. Dialog work is posted to the main handler.
 */
package app.ccm.cert.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import app.ccm.cert.CertStore;
import app.ccm.cert.ErrorReportEvent;
import app.res.ids.StyleIds;
import app.config.ResultCallback;
import app.config.SdkEntry;
import app.config.StringRes;
import app.crypto.AesUtil;
import app.crypto.RsaUtil;
import app.crypto.cert.CertManager;
import app.ui.progress.LoadingDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.txccm.appsdk.business.logic.common.page.WXJumpActivity;
import com.tencent.txccm.base.utils.ActivityLauncher;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.MainHandler;
import com.tencent.txccm.base.utils.PreferenceUtils;
import com.tencent.txccm.base.utils.QueryStringBuilder;
import com.tencent.txccm.base.widget.CCMCommonDialog;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class BaseLogic {
    private static final String TAG = "a";
    /**
     * Fallback Activity for getActivity; set only when initParams gets a non-null Activity,
     * cleared by release.
     */
    protected SoftReference<Activity> activityRef;

    /**
     * Only one Activity is tracked across all flows; setCurrentActivity finishes the previous one
     * when it is replaced.
     */
    private static Activity currentActivity;
    protected HashMap<String, Object> params;
    protected ResultCallback callback;
    protected String phoneNo;
    protected String ccmOpenId;
    protected String unionId;
    protected String appId;
    protected String yktId;
    protected String cityCode;
    protected String contractCode;
    /**
     * Shared by every flow: loadSkey and saveSkey read and write them, and appendCommonParams
     * sends skey only when it is non-null.
     */
    protected static String skey, skeyType, openId;
    private LoadingDialog loadingDialog;
    protected JSONObject commonParam;
    protected IWXAPI wxApi;
    /**
     * Set by initParams and cleared by release; checkParams refuses a new flow while this is true.
     */
    private boolean running;
    /**
     * Cleared automatically 6000 ms after setPendingState(true), or at once by release.
     */
    private static boolean pendingReset;
    private static Runnable resetPendingRunnable = new Runnable() {
        @Override
        public void run() {
            pendingReset = false;
        }
    };

    public static void sendErrorReport(String service, String code, String... ret_msg) {
        LogUtil.logDebug("", "sendErrorReport");
        // Posts to the default EventBus, so nothing is reported unless some subscriber is
        // registered for ErrorReportEvent.
        EventBus.getDefault().post(ErrorReportEvent.create(service, code, ret_msg));
    }

    public static void sendErrorReport(String service, String code) {
        sendErrorReport(service, code, new String[]{""});
    }

    public static void setPendingState(boolean pending) {
        // A second call with true adds another delayed post instead of restarting the first; false
        // removes all pending posts of the reset.
        pendingReset = pending;
        if (pending) {
            MainHandler.getHandler().postDelayed(resetPendingRunnable, 6000);
        } else {
            MainHandler.getHandler().removeCallbacks(resetPendingRunnable);
        }
    }

    /**
     * Starts the jump Activity from the app context with jump_type 1, passing value as
     * trust_pay_info.
     */
    public static void doSignPay(String value) {
        LogUtil.logDebug(TAG, "BaseLogic doSignPay");
        Intent intent = new Intent(SdkEntry.getContext(), WXJumpActivity.class);
        intent.putExtra("jump_type", 1);
        intent.putExtra("trust_pay_info", value);
        ActivityLauncher.startActivity(SdkEntry.getContext(), intent);
    }

    public static void clearUserCache() {
        // Clears the skey entries and open_id that saveSkey writes and drops the in-memory card
        // credential; card files on disk remain.
        SharedPreferences.Editor edit = SdkEntry.getContext().getSharedPreferences("txccm_user", Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.apply();
        CertStore.getInstance().clearCachedCardCert();
    }

    // 构建url公共参数
    protected StringBuilder appendCommonParams(StringBuilder sb) {
        // Every value is appended with a leading "&", so the builder's existing content decides
        // how the query string begins.
        sb.append("&appid=");
        sb.append(appId);
        if (skey != null) {
            sb.append("&skey=");
            sb.append(skey);
            sb.append("&skey_type=");
            sb.append(skeyType);
        }
        sb.append("&ykt_id=");
        sb.append(yktId);
        sb.append("&svr_key_idx=1&aes_key=");
        // A newly generated AES key, hex-encoded, encrypted with CertManager's server key and then
        // URL-encoded; this class does not keep the generated key.
        sb.append(URLEncoder.encode(CertManager.getInstance().encryptWithServerKey(CommonUtils.bytesToHex(AesUtil.generateAesKey()))));
        sb.append("&version=");
        sb.append("4");
        sb.append("&platform=ANDROID&client_ip=");
        sb.append(CommonUtils.getIpAddress());
        sb.append("&device_info=");
        // The result reads like "android|||M1,12,sdk31|||root_0|||" followed by the device uuid.
        sb.append("android|||");
        sb.append(Build.MODEL);
        sb.append(",");
        sb.append(Build.VERSION.RELEASE);
        sb.append(",sdk");
        sb.append(Build.VERSION.SDK_INT);
        sb.append("|||root_0|||");
        sb.append(CommonUtils.getDeviceUuid(SdkEntry.getContext()));
        return sb;
    }

    protected void dismissLoading() {
        // Runs on the main thread; the finally block always drops the reference, so the next
        // showLoading builds a new dialog even if dismiss threw.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (BaseLogic.this.loadingDialog != null) {
                    try {
                        BaseLogic.this.loadingDialog.dismiss();
                    } catch (IllegalArgumentException e) {
                        LogUtil.logError("", e.getMessage());
                    } catch (Exception e2) {
                        LogUtil.logError("", e2.getMessage());
                    } finally {
                        BaseLogic.this.loadingDialog = null;
                    }
                }
            }
        });
    }

    public void sendCallbackByResId(int code, int messageResId) {
        // Resolves the string through the SDK context and then follows the callbackWithMessage
        // path.
        callbackWithMessage(code, SdkEntry.getContext().getString(messageResId));
    }

    public void onFinishLogic(int resultCode, Bundle bundle) {
        // The base version only releases; subclasses override it to deliver results and then call
        // it.
        LogUtil.logDebug(TAG, "onFinishLogic() called with: resultCode = [" + resultCode + "], resultData = [" + bundle + "]");
        release();
    }

    public void callbackWithMessage(int callbackCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("ret_msg", message);
        sendCallback(callbackCode, bundle);
    }

    public void setCurrentActivity(Activity activity) {
        // Passing the tracked Activity again keeps it alive; passing null finishes the previous
        // one and stops tracking.
        Activity previous = BaseLogic.currentActivity;
        if (previous != null) {
            if (activity != previous) {
                previous.finish();
            }
        }
        BaseLogic.currentActivity = activity;
    }

    protected void showErrorDialog(Activity activity, final String message) {
        // Confirm and cancel both end the flow with code 100011 and the message. This goes
        // straight to onFinishLogic, so dismissLoading is not called on this path.
        CCMCommonDialog.showDialog(activity, "", message, activity.getString(StringRes.txccm_ok), null, new CCMCommonDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Bundle bundle = new Bundle();
                bundle.putString("ret_msg", message);
                BaseLogic.this.onFinishLogic(100011, bundle);
            }

            @Override
            public void onCancel() {
                Bundle bundle = new Bundle();
                bundle.putString("ret_msg", message);
                BaseLogic.this.onFinishLogic(100011, bundle);
            }
        });
    }

    // 为实例准备参数
    protected void initParams(Activity activity, HashMap<String, Object> hashMap, ResultCallback resultCallback) {
        // running is set before anything can fail. A null activity keeps the previous soft
        // reference. Missing keys become the string "null" through String.valueOf, which
        // checkParams tests for.
        running = true;
        if (activity != null) {
            activityRef = new SoftReference<>(activity);
        }
        try {
            // If the common_param cast throws, the exception is caught before wxApi is assigned,
            // so wxApi keeps its old value.
            this.commonParam = (JSONObject) hashMap.get("common_param");
            wxApi = (IWXAPI) hashMap.get("wxapi");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.params = hashMap;
        this.callback = resultCallback;
        this.appId = String.valueOf(hashMap.get("wx_app_id"));
        this.yktId = String.valueOf(hashMap.get("ykt_id"));
        this.cityCode = String.valueOf(hashMap.get("city_code"));
        this.unionId = String.valueOf(hashMap.get("ykt_union_id"));
        this.ccmOpenId = String.valueOf(hashMap.get("ccm_open_id"));
        this.phoneNo = String.valueOf(hashMap.get("phone_no"));
    }

    protected void callbackWithCode(ResultCallback resultCallback, int code, HashMap<String, Object> extras) {
        callbackWithCode(resultCallback, code, extras, false);
    }

    protected void callbackWithCode(final ResultCallback resultCallback, final int code, final HashMap<String, Object> extras, boolean onMainThread) {
        // A null callback is silently skipped; with onMainThread set, the result is posted and
        // arrives after this method returns.
        if (resultCallback != null) {
            if (onMainThread) {
                MainHandler.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onResult(code, extras);
                    }
                });
            } else {
                resultCallback.onResult(code, extras);
            }
        }
    }

    protected void loadSkey(String uin) {
        // The keys are suffixed with uin, matching saveSkey. Missing entries give null, which
        // makes appendCommonParams leave skey out.
        SharedPreferences userPrefs = SdkEntry.getContext().getSharedPreferences("txccm_user", Context.MODE_PRIVATE);
        this.skey = userPrefs.getString("skey" + uin, null);
        this.skeyType = userPrefs.getString("skey_type" + uin, null);
    }

    protected void sendLocalBroadcast(String... keyValues) {
        // A null or odd-length argument list sends nothing. For example ("a","1","b","2") puts a=1
        // and b=2 into the broadcast extras.
        if (keyValues != null && keyValues.length % 2 == 0) {
            Intent intent = new Intent("MsgFomCCMSDK");
            Bundle bundle = new Bundle();
            int i = 0;
            while (true) {
                int i2 = i + 1;
                if (i2 >= keyValues.length) {
                    break;
                }
                bundle.putString(keyValues[i], keyValues[i2]);
                i += 2;
            }
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(SdkEntry.getContext()).sendBroadcast(intent);
        }
    }

    // 校验 wx_app_id 与 ykt_id，并保存到 txccm_app 偏好设置
    protected boolean checkParams(HashMap<String, Object> hashMap, ResultCallback resultCallback) {
        // Both ids are tested against "null" because String.valueOf turns a missing key into that
        // text.
        String wxAppId = String.valueOf(hashMap.get("wx_app_id"));
        if (TextUtils.isEmpty(wxAppId) || TextUtils.equals("null", wxAppId)) {
            // 错误流程
            sendErrorReport("ccm_app_other_service", "9518110", "wx_app_id is null");
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("ret_msg", "");
            callbackWithCode(resultCallback, 100004, resultMap);
            return false;
        }
        // wx_app_id is stored before ykt_id is checked, so a bad ykt_id still leaves the new app
        // id saved.
        PreferenceUtils.putString(SdkEntry.getContext(), "txccm_app", "spkey_wx_app_id", wxAppId);

        String yktIdValue = String.valueOf(hashMap.get("ykt_id"));
        if (TextUtils.isEmpty(yktIdValue) || TextUtils.equals("null", yktIdValue)) {
            // 错误流程
            sendErrorReport("ccm_app_qrcode_service", "9518110", "ykt_id is null");
            HashMap<String, Object> resultMap2 = new HashMap<>();
            resultMap2.put("ret_msg", "");
            callbackWithCode(resultCallback, 100004, resultMap2);
            return false;
        } else {
            PreferenceUtils.putString(SdkEntry.getContext(), "txccm_app", "ccm_ykt_id", yktIdValue);
            // Returns true only when both ids are valid and no flow is running; the running case
            // sends no callback and no error report.
            return !this.running;
        }
    }

    protected boolean verifySign(JSONObject response) {
        try {
            // The signed text is the sorted query string of every response field except retcode,
            // retmsg and svr_sign. svr_sign is Base64 and is checked with SHA1WithRSA against the
            // embedded public key. A null map or any exception gives false.
            String serverSign = response.optString("svr_sign");
            HashMap<String, Object> map = (HashMap<String, Object>) CommonUtils.jsonToMap(response);
            if (map == null) {
                return false;
            }
            map.remove("retcode");
            map.remove("retmsg");
            map.remove("svr_sign");
            String signedText = QueryStringBuilder.buildSortedQuery(map);
            LogUtil.logDebug(TAG, "sign raw :" + signedText);
            return RsaUtil.verifySignature(signedText.getBytes(), RsaUtil.loadPublicKey("-----BEGIN PUBLIC KEY-----\nMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHQdJmTqj6jufzPJPTzPiZA+/2CZh9EWSzbroCcX9REAiOjkR5inG22t7MVyjuryx6kRPRcA7uT7liDk7zZKwPWZer23uuDGmfjW9J8A3RSoGp43eCoT9crrTYhBTYknvjJZFHQ0Es3nMybUihCKXy3PrnUwMz9hxhI06OwIAoJQIDAQAB\n-----END PUBLIC KEY-----"), Base64.decode(serverSign, Base64.NO_WRAP), "SHA1WithRSA");
        } catch (Exception e) {
            LogUtil.logException(TAG, e, "");
            return false;
        }
    }

    protected Activity getActivity() {
        Activity activity;
        // Prefers the tracked Activity unless it is null or finishing, then falls back to the soft
        // reference, which may be cleared; the result can be null.
        Activity current = BaseLogic.currentActivity;
        if (current == null || current.isFinishing()) {
            SoftReference<Activity> softReference = this.activityRef;
            if (softReference == null) {
                activity = null;
            } else {
                activity = softReference.get();
            }
        } else {
            activity = BaseLogic.currentActivity;
        }
        return activity;
    }

    // 关闭loading并finish自己
    public void sendCallback(int code, Bundle bundle) {
        // Dismisses the loading dialog before finishing, which is the difference from calling
        // onFinishLogic directly.
        LogUtil.logDebug("", "sendCallback code = " + code);
        dismissLoading();
        onFinishLogic(code, bundle);
    }

    // 展示加载loading
    protected void showLoading(final String message) {
        // Does nothing without an Activity. An existing dialog object is reused and is only shown
        // when it is not already showing, and it cannot be cancelled by the user.
        final Activity activity = getActivity();
        if (activity != null) {
            MainHandler.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (BaseLogic.this.loadingDialog == null || !BaseLogic.this.loadingDialog.isShowing()) {
                        if (BaseLogic.this.loadingDialog == null) {
                            BaseLogic.this.loadingDialog = new LoadingDialog(activity, StyleIds.txccm_dialog);
                        }
                        BaseLogic.this.loadingDialog.setMessage(message);
                        BaseLogic.this.loadingDialog.setCancelable(false);
                        BaseLogic.this.loadingDialog.show();
                    }
                }
            });
        }
    }

    public IWXAPI getWxApi() {
        return this.wxApi;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void release() {
        // callback is dropped here, so a subclass must read it before calling super.onFinishLogic.
        LogUtil.logDebug(TAG, "release: ");
        this.running = false;
        this.callback = null;
        this.wxApi = null;
        this.params = null;
        this.activityRef = null;
        Activity activity = BaseLogic.currentActivity;
        if (activity != null) {
            activity.finish();
        }
        BaseLogic.currentActivity = null;
        setPendingState(false);
    }

    protected void saveSkey() {
        SharedPreferences userPrefs = SdkEntry.getContext().getSharedPreferences("txccm_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userPrefs.edit();
        // Stored under the uin FetchLogic.doFetch passes to loadSkey.
        String uin = SdkEntry.getConfig().getEnvironment() == 0 ? unionId : "";
        edit.putString("skey" + uin, skey);
        edit.putString("skey_type" + uin, skeyType);
        edit.putString("open_id", openId);
        edit.apply();
    }

}
