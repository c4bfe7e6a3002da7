/*
 * Runs the card-opening flow against the server: login, open check, real-name verification, SMS
 * code check and resend, and trust-pay re-signing. Each request method builds a JSON req,
 * URL-encodes it as req_data, appends BaseLogic's common parameters and posts it through
 * HttpEngine with a ReportingCallback. Successful replies overwrite the shared ssid, which
 * sendVerify, sendOpenCheckSms, sendOpenTrustPay and sendResend send back. The reply's result_code
 * picks the next step: real-name dialog, SMS page, signing, or a final callback. Whether
 * RegisterLogic or FetchLogic is running decides where results go and how login and signing
 * continue.
 */
package ccm.app.open.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.tencent.txccm.appsdk.business.logic.common.page.AuthActivity;
import com.tencent.txccm.appsdk.business.logic.common.page.RealNameActivity;
import com.tencent.txccm.appsdk.business.logic.common.page.SMSActivity;
import com.tencent.txccm.appsdk.business.logic.common.page.WXJumpActivity;
import com.tencent.txccm.appsdk.business.logic.fetch.FetchLogic;
import com.tencent.txccm.base.utils.ActivityLauncher;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.HttpEngine;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.PreferenceUtils;
import com.tencent.txccm.base.utils.ToastHelper;
import com.tencent.txccm.base.widget.CCMCommonDialog;

import app.config.ResultCallback;
import app.config.SdkEntry;
import app.config.StringRes;
import app.crypto.cert.CertManager;
import app.ccm.cert.CertStore;
import app.ccm.cert.ErrorReportEvent;
import app.ccm.cert.ServerUrls;
import app.ccm.cert.ServiceCodes;
import net.melsatia.ReportingCallback;
import app.ccm.cert.logic.BaseLogic;
import app.ccm.cert.logic.RegisterLogic;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance; unionId, yktId, cityCode, phoneNo, appId, skey, skeyType, openId and
 * contractCode are inherited from BaseLogic and both read and written here, so every flow using
 * this singleton shares them.
 */
public class OpenAccountManager extends BaseLogic {
    private final static String
            logTag = "a";
    /**
     * volatile so a thread that sees a non-null instance in the unlocked check of getInstance also
     * sees the constructor's finished writes.
     */
    private static volatile OpenAccountManager instance = null;
    /**
     * ssid is overwritten from rsp_data on each successful reply before result_code is checked.
     * signType and sign are set by initParams and sent only by sendOpenCheck.
     */
    private String
            ssid,
            signType,
            sign;

    private OpenAccountManager() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, the inner
     * check stops two threads that both saw null from each creating one.
     */
    public static OpenAccountManager getInstance() {
        if (null == instance) {
            synchronized (OpenAccountManager.class) {
                if (null == instance) {
                    instance = new OpenAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Forwards the result to the running flow, checking RegisterLogic before FetchLogic, so at
     * most one of them receives it; BaseLogic's own handling runs afterwards in every case.
     */
    @Override
    public void onFinishLogic(int resultcode, Bundle data) {
        if (RegisterLogic.getInstance().isRunning()) {
            RegisterLogic.getInstance().onFinishLogic(resultcode, data);
        } else if (FetchLogic.getInstance().isRunning()) {
            FetchLogic.getInstance().onFinishLogic(resultcode, data);
        }

        super.onFinishLogic(resultcode, data);
    }

    /**
     * 短信验证码校验
     */
    public void sendOpenCheckSms(final Activity context, EditText etSmsCode) {
        // Posts the typed SMS code with ssid, union id, card id and city code to openUrl.
        // result_code 0 ends the flow with callback 0 carrying card_id as ccm_open_id plus
        // ykt_card_id; any other code, or null data, replies 100011.
        LogUtil.logDebug("", "sendOpenCheckSms");
        setCurrentActivity(context);
        showLoading(context.getString(StringRes.txccm_wait_moment));
        JSONObject req = new JSONObject();
        try {
            // putOpt adds nothing when the value is null, so a field that was never set leaves its
            // key out of req instead of sending JSON null.
            req.putOpt("ssid", ssid);
            req.putOpt("ykt_union_id", unionId);
            req.putOpt("card_id", yktId);
            req.putOpt("city_code", cityCode);
            req.putOpt("sms_code", etSmsCode.getText().toString());

        } catch (JSONException e) {
        }
        // Body is form encoded with the JSON first, then the common parameters. For example req
        // {"ssid":"x"} becomes req_data=%7B%22ssid%22%3A%22x%22%7D before appendCommonParams adds
        // its part.
        StringBuilder data = new StringBuilder();
        data.append("req_data=");
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below does not run
            // in practice.
            data.append(URLEncoder.encode(req.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(logTag, e, "sendOpenCheckSms: " + req.toString());
        }
        HttpEngine engine = HttpEngine.getInstance(SdkEntry.getContext());
        appendCommonParams(data);
        engine.post(ServerUrls.openUrl, data.toString(), new ReportingCallback(ServerUrls.openUrl) {
            @Override
            public void onSuccess(final int code, final JSONObject data) {
                super.onSuccess(code, data);
                // Loading is dismissed before any branch so the spinner closes on every outcome,
                // including the early returns.
                dismissLoading();
                if (null == data) {
                    callbackWithMessage(100011, "服务器数据错误");
                    return;
                }
                JSONObject rsp_data = data.optJSONObject("rsp_data");
                // ssid is taken before result_code is checked, so even a failing reply leaves its
                // new ssid for the next request.
                ssid = rsp_data.optString("ssid");
                int result_code = rsp_data.optInt("result_code");
                if (0 == result_code) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ccm_open_id", rsp_data.optString("card_id"));
                    bundle.putString("ykt_card_id", rsp_data.optString("ykt_card_id"));

                    sendCallback(0, bundle);
                } else {
                    callbackWithMessage(100011, "服务器数据错误");
                }
            }

            @Override
            public void onError(final int code, final JSONObject data) {
                super.onError(code, data);
                dismissLoading();
                // Known error codes are answered by handleErrorCode. Others only show retmsg in a
                // dialog whose listeners do nothing, so no callback is sent and the flow stays
                // open.
                if (handleErrorCode(context, data)) {
                    return;
                }
                // data cannot be null here: handleErrorCode returns true for null data.
                String msg = data.optString("retmsg");
                CCMCommonDialog.showDialog(context, "", msg,
                        context.getString(StringRes.txccm_ok), null,
                        new CCMCommonDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onCancel() {
                            }

                        });
            }
        });
    }

    /**
     * 实名认证
     */
    public void sendVerify(final Activity context, final EditText etName, final EditText etIdCode) {
        // Sends the name and ID number, encrypted with the server key as creid_info, together with
        // ssid and city code to openUrl.
        LogUtil.logDebug("", "sendVerify");
        setCurrentActivity(context);
        showLoading(context.getString(StringRes.txccm_wait_moment));
        JSONObject req = new JSONObject();
        try {
            req.putOpt("city_code", cityCode);
            req.putOpt("ssid", ssid);
            StringBuilder idinfo = new StringBuilder();

            // Values go in as typed and are not escaped; name A and number 123 give
            // name=A&creid_no=123 before encryption.
            idinfo.append("name=").append(etName.getText())
                    .append("&creid_no=").append(etIdCode.getText());
            req.putOpt("creid_info", CertManager.getInstance().encryptWithServerKey(idinfo.toString()));
        } catch (JSONException e) {
        }
        StringBuilder data = new StringBuilder();
        data.append("req_data=");
        try {
            data.append(URLEncoder.encode(req.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(logTag, e, "sendVerify: " + req);
        }
        HttpEngine engine = HttpEngine.getInstance(SdkEntry.getContext());
        appendCommonParams(data);
        engine.post(ServerUrls.openUrl, data.toString(), new ReportingCallback(ServerUrls.openUrl) {
            @Override
            public void onSuccess(final int code, final JSONObject data) {
                super.onSuccess(code, data);
                dismissLoading();
                // Unlike the other success handlers, null data here ends with no callback.
                if (null == data)
                    return;
                JSONObject rsp_data = data.optJSONObject("rsp_data");
                LogUtil.logDebug(logTag, "rsp_data=" + rsp_data.toString());
                ssid = rsp_data.optString("ssid");
                int result_code = rsp_data.optInt("result_code");
                LogUtil.logDebug(logTag, "result_code=" + result_code);
                // 30 means the check failed: a toast is shown and both inputs are cleared so the
                // user can enter them again, with no callback sent.
                if (result_code == 30) {

                    ToastHelper.getInstance().showToast(context, StringRes.txccm_real_name_failed);
                    etName.setText("");
                    etIdCode.setText("");
                } else if (result_code == 20) {
                    openSmsActivity();

                } else if (result_code == 10) {

                    // 10 hands rsp_data to prepareSignPay, which reads trustpay_contract_code and
                    // trustpay_info from it.
                    prepareSignPay(context, rsp_data);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("ret_msg", context.getString(StringRes.txccm_server_data_error));
                    sendCallback(100011, bundle);
                }
            }

            @Override
            public void onError(final int code, final JSONObject data) {
                super.onError(code, data);
                dismissLoading();
                if (handleErrorCode(context, data)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("ret_msg", data.optString("retmsg"));
                sendCallback(100011, bundle);
            }
        });
    }

    @Override
    public void initParams(Activity activity, HashMap<String, Object> params, ResultCallback callback) {
        // String.valueOf turns a missing map entry into the text "null", which putOpt then sends
        // as that string rather than leaving the key out.
        super.initParams(activity, params, callback);
        unionId = String.valueOf(params.get("ykt_union_id"));
        phoneNo = String.valueOf(params.get("phone_no"));
        cityCode = String.valueOf(params.get("city_code"));
        signType = String.valueOf(params.get("sign_type"));
        sign = String.valueOf(params.get("sign"));
    }

    /**
     * Maps known error replies to callbacks and returns true when one was handled, so callers skip
     * their generic 100011 reply. A null data (a reply HttpEngine could not parse) counts as -101.
     * -100 and -101 are read from retcode as an int; a non-numeric retcode reads as 0 and matches
     * neither. The remaining codes are compared as strings.
     */
    public boolean handleErrorCode(Activity context, JSONObject data) {
        // Order matters: the numeric -100 and -101 checks run before the string matches. For
        // example retcode "912314001" reads as int 912314001, passes both numeric checks, then
        // matches the reopen branch, clears certificates and replies 100001 with needNewOpen
        // false.
        String retcode = data != null ? data.optString("retcode") : "";
        int netError = data != null ? data.optInt("retcode") : -101;
        if (-100 == netError) {
            // 网络错误
            Bundle bundle = new Bundle();
            bundle.putString("ret_msg", "网络错误");
            sendCallback(200002, bundle);
            return true;
        }

        if (-101 == netError) {
            // 返回数据解析失败
            Bundle bundle = new Bundle();
            bundle.putString("ret_msg", "返回数据解析失败");
            sendCallback(200002, bundle);
            return true;
        }
        // These two codes reply 200003 without clearing any stored certificate.
        if ("912314003".equals(retcode) || "66220104".equals(retcode)) {
            // 重新后台登录
            Bundle bundle = new Bundle();
            bundle.putString("ret_msg", "登录态失效，需要重新登录");
            sendCallback(200003, bundle);
            return true;
        } else if ("912314001".equals(retcode) || "253020210".equals(retcode) || Arrays.asList(ServiceCodes.reopenCodes).contains(retcode)) {
            // 用户信息与卡信息被清除
            CertStore.getInstance().clearUserAndCardCert(context, unionId, CommonUtils.getDeviceUuid(context), yktId);

            // 需要重新开卡
            Bundle bundle = new Bundle();
            // needNewOpen is true only for 253020100. That code is not among the literals above,
            // so it reaches this branch only through ServiceCodes.reopenCodes.
            bundle.putString("ret_msg", context.getString(StringRes.txccm_need_reopen));
            bundle.putBoolean("needNewOpen", "253020100".equals(retcode));
            sendCallback(100001, bundle);
            return true;
        } else if ("912314005".equals(retcode)) {
            // This code also clears BaseLogic's user cache before the certificates, and answers
            // through showErrorDialog with retmsg instead of sendCallback.
            BaseLogic.clearUserCache();
            // 用户信息与卡信息被清除
            CertStore.getInstance().clearUserAndCardCert(context, unionId, CommonUtils.getDeviceUuid(context), yktId);
            showErrorDialog(context, data.optString("retmsg"));
            return true;
        } else if ("253020208".equals(retcode)) {
            // 用户信息与卡信息被清除
            CertStore.getInstance().clearUserAndCardCert(context, unionId, CommonUtils.getDeviceUuid(context), yktId);
            // Same certificate clearing as the previous branch, but without clearing the user
            // cache.
            showErrorDialog(context, data.optString("retmsg"));
            return true;
        }
        return false;
    }

    // 开卡查询接口
    public void sendOpenCheck(final Activity context) {
        // Opening check: sends city code, an empty card_id, union id, the phone number encrypted
        // with the server key, and the caller's ykt_sign and sign_type to openCheckUrl.
        LogUtil.logDebug("", "sendOpenCheck");
        // The current activity is replaced only for SDK type 0 or a WXJumpActivity caller;
        // otherwise the one stored earlier stays in use for later dialogs and callbacks.
        if (SdkEntry.getConfig().getSdkType() == 0 || context instanceof WXJumpActivity)
            setCurrentActivity(context);

        showLoading(SdkEntry.getContext().getString(StringRes.txccm_wait_moment));
        JSONObject req = new JSONObject();
        try {
            req.putOpt("city_code", cityCode);
            req.putOpt("card_id", "");
            req.putOpt("ykt_union_id", unionId );
            req.putOpt("phone", CertManager.getInstance().encryptWithServerKey(phoneNo));
            req.putOpt("ykt_sign",sign);
            req.putOpt("sign_type", signType);
        } catch (JSONException e) {
        }
        StringBuilder data = new StringBuilder();
        data.append("req_data=");
        try {
            data.append(URLEncoder.encode(req.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(logTag, e, "sendOpenCheck: " + req.toString());
        }
        HttpEngine engine = HttpEngine.getInstance(SdkEntry.getContext());
        appendCommonParams(data);
        engine.post(ServerUrls.openCheckUrl, data.toString(), new ReportingCallback(ServerUrls.openCheckUrl) {
            @Override
            public void onSuccess(final int code, JSONObject data) {
                super.onSuccess(code, data);
                dismissLoading();
                if (null == data) {
                    callbackWithMessage(100011, "服务器数据错误");
                    return;
                }
                // 后台解析回包

                JSONObject rsp_data = data.optJSONObject("rsp_data");

                ssid = rsp_data.optString("ssid");
                LogUtil.logDebug(logTag, "mSSid=" + ssid);
                int result_code = rsp_data.optInt("result_code");
                LogUtil.logDebug(logTag, "result_code=" + result_code);
                if (result_code == 30) {
                    // 需要实名认证,展示提示框

                    LogUtil.logDebug(logTag, "mVerified set");
                    // Confirm opens the real-name page, which later calls sendVerify with the same
                    // ssid; cancel ends the flow with 100001 and the reopen message.
                    CCMCommonDialog.showDialog(context, "", context.getString(StringRes.txccm_real_name_auth),
                            context.getString(StringRes.txccm_auth_txt),
                            context.getString(StringRes.txccm_give_up),
                            new CCMCommonDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    openRealNameActivity();
                                }

                                @Override
                                public void onCancel() {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ret_msg", context.getString(StringRes.txccm_need_reopen));
                                    sendCallback(100001, bundle);
                                }
                            });
                    LogUtil.logDebug(logTag, "mVerified seted");
                } else if (result_code == 20) {
                    LogUtil.logDebug(logTag, "sendOpenCheck result_code == 20");
                    // 需要短信验证
                    openSmsActivity();
                } else if (result_code == 10) {
                    // 需要重新签约
                    prepareSignPay(context, rsp_data);
                } else if (result_code == 0) {
                    // Only this reply also returns union_id, unlike the success bundles of
                    // sendOpenCheckSms and sendOpenTrustPay.
                    Bundle bundle = new Bundle();
                    bundle.putString("ccm_open_id", rsp_data.optString("card_id"));
                    bundle.putString("ykt_card_id", rsp_data.optString("ykt_card_id"));
                    bundle.putString("union_id", rsp_data.optString("union_id"));
                    sendCallback(0, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("ret_msg", SdkEntry.getContext().getString(StringRes.txccm_server_data_error));
                    sendCallback(100011, bundle);
                }
            }

            @Override
            public void onError(final int code, final JSONObject data) {
                super.onError(code, data);
                dismissLoading();
                if (handleErrorCode(context, data)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("ret_msg", data.optString("retmsg"));
                sendCallback(100011, bundle);
            }
        });
    }

    // 后台登录
    public void sendLogin(final Activity cxt, String code) {
        // For SDK type 0, appId and yktId must already be set, or the flow ends with 100004 and
        // nothing is posted; other SDK types take appId from the configured app key.
        LogUtil.logDebug("", "sendLogin");
        setCurrentActivity(cxt);
        if (SdkEntry.getConfig().getSdkType() == 0) {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(yktId)) {
                sendCallbackByResId(100004, StringRes.txccm_common_error);
                return;
            }
        } else {
            appId = SdkEntry.getConfig().getAppKey();
        }

        // Loading started here is dismissed by loginCallback on both success and error.
        showLoading(SdkEntry.getContext().getString(StringRes.txccm_wait_moment));
        requestLogin(code);
    }

    // 后台登录
    private void requestLogin(String code) {
        LogUtil.logDebug(logTag, "loginRequest: ");
        JSONObject req = new JSONObject();
        try {
            // put with a null code removes the key, so the request is sent as {} instead of
            // failing.
            req.put("code", code);

        } catch (JSONException e) {

        }
        StringBuilder sb = new StringBuilder();
        sb.append("req_data=");
        try {
            sb.append(URLEncoder.encode(req.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(logTag, e, req.toString());
        }

        HttpEngine engine = HttpEngine.getInstance(SdkEntry.getContext());
        appendCommonParams(sb);
        engine.post(ServerUrls.loginUrl, sb.toString(), loginCallback);
    }

    /**
     * One callback object shared by every login request. On success it stores skey, skeyType and
     * openId through saveSkey, then continues whichever flow is running.
     */
    private ReportingCallback loginCallback = new ReportingCallback(ServerUrls.loginUrl) {
        @Override
        public void onSuccess(final int code, final JSONObject data) {
            super.onSuccess(code, data);
            dismissLoading();
            if (null == data) {
                // A null reply is also posted to EventBus as an ErrorReportEvent before the 100011
                // callback.
                EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_network_service", "1048350014", "服务器数据错误"));
                callbackWithMessage(100011, "服务器数据错误");
                return;
            }
            JSONObject rsp_data = data.optJSONObject("rsp_data");

            skey = rsp_data.optString("skey");
            skeyType = rsp_data.optString("skey_type");
            openId = rsp_data.optString("openid");
            saveSkey();
            // FetchLogic resumes first. For RegisterLogic, SDK type 0 opens AuthActivity; other
            // types run sendOpenCheck on the activity stored by sendLogin. With neither running, a
            // login_result=ok local broadcast is sent and this logic is released.
            if (FetchLogic.getInstance().isRunning()) {
                FetchLogic.getInstance().onResume();
            } else if (RegisterLogic.getInstance().isRunning()) {
                if (SdkEntry.getConfig().getSdkType() == 0) {
                    getInstance().openAuthActivity();
                } else {
                    sendOpenCheck(getActivity());
                }
            } else {
                sendLocalBroadcast("login_result", "ok");
                release();
            }
        }

        @Override
        public void onError(final int code, final JSONObject data) {
            // Login errors skip handleErrorCode; a null reply gives an empty ret_msg with the same
            // 100011.
            super.onError(code, data);
            dismissLoading();
            Bundle bundle = new Bundle();
            bundle.putString("ret_msg", data != null ? data.optString("retmsg") : "");
            sendCallback(100011, bundle);
        }
    };

    // 发起签约
    private void startSignPay(final String trustPayInfo) {
        // The trust-pay info is passed unchanged to BaseLogic's doSignPay.
        LogUtil.logDebug(logTag, "startSignPay");
        LogUtil.logDebug(logTag, "trustpayInfo = " + trustPayInfo);
        doSignPay(trustPayInfo);
    }


    /**
     * Stores trustpay_contract_code as contractCode and in preferences (txccm_app / trust_code);
     * sendOpenTrustPay later sends it. The register flow signs at once. The fetch flow asks first
     * in a dialog. With neither running, nothing is signed.
     */
    public void prepareSignPay(final Activity context, JSONObject data) {
        LogUtil.logDebug(logTag, "prepareSignPay");
        contractCode = data.optString("trustpay_contract_code");
        // Stored before branching, so contractCode and the saved preference are updated even when
        // no signing starts.
        PreferenceUtils.putString(context, "txccm_app", "trust_code", contractCode);
        final String trustPayInfo = data.optString("trustpay_info");
        // RegisterLogic is checked first, so when both flows report running, signing starts at
        // once without the dialog.
        if (RegisterLogic.getInstance().isRunning()) {
            startSignPay(trustPayInfo);
        } else if (FetchLogic.getInstance().isRunning()) {
            CCMCommonDialog.showDialog(context, "", context.getString(StringRes.txccm_re_trust_pay),
                    context.getString(StringRes.txccm_ok), null,
                    new CCMCommonDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            startSignPay(trustPayInfo);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    /**
     * 重新签约
     */
    public void sendOpenTrustPay(final Activity context) {
        // Re-signing: sends ssid, union id, card id, city code and contractCode to openUrl. putOpt
        // leaves trustpay_contract_code out when contractCode is null.
        LogUtil.logDebug("", "sendOpenTrustPay");
        setCurrentActivity(context);
        showLoading(context.getString(StringRes.txccm_wait_moment));
        JSONObject req = new JSONObject();
        try {
            req.putOpt("ssid", ssid);
            req.putOpt("ykt_union_id", unionId);
            req.putOpt("card_id", yktId);
            req.putOpt("city_code", cityCode);
            req.putOpt("trustpay_contract_code", contractCode);
        } catch (JSONException e) {
        }
        StringBuilder data = new StringBuilder();
        data.append("req_data=");
        try {
            data.append(URLEncoder.encode(req.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(logTag, e, "sendOpenTrustPay: " + req.toString());
        }
        HttpEngine engine = HttpEngine.getInstance(SdkEntry.getContext());
        appendCommonParams(data);
        engine.post(ServerUrls.openUrl, data.toString(), new ReportingCallback(ServerUrls.openUrl) {
            @Override
            public void onSuccess(final int code, final JSONObject data) {
                super.onSuccess(code, data);
                dismissLoading();
                if (null == data) {
                    EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_network_service", "1048350014", "服务器数据错误"));
                    callbackWithMessage(100011, "服务器数据错误");
                    return;
                }
                JSONObject rsp_data = data.optJSONObject("rsp_data");

                // Same reply handling as sendOpenCheckSms: 0 finishes with the card ids, any other
                // result_code replies 100011.
                ssid = rsp_data.optString("ssid");
                int result_code = rsp_data.optInt("result_code");
                if (0 == result_code) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ccm_open_id", rsp_data.optString("card_id"));
                    bundle.putString("ykt_card_id", rsp_data.optString("ykt_card_id"));
                    sendCallback(0, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("ret_msg", context.getString(StringRes.txccm_server_data_error));
                    sendCallback(100011, bundle);
                }
            }

            @Override
            public void onError(final int code, final JSONObject data) {
                super.onError(code, data);
                dismissLoading();
                if (handleErrorCode(context, data)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("ret_msg", data.optString("retmsg"));
                sendCallback(100011, bundle);
            }
        });
    }

    // 短信重发
    public void sendResend(final Activity context) {
        // Sends only ssid to smsResendUrl and, unlike the other requests, leaves the current
        // activity unchanged.
        LogUtil.logDebug("", "sendResend");
        showLoading(context.getString(StringRes.txccm_wait_moment));
        JSONObject req = new JSONObject();
        try {
            req.putOpt("ssid", ssid);
        } catch (JSONException e) {
        }
        StringBuilder data = new StringBuilder();
        data.append("req_data=");
        try {
            data.append(URLEncoder.encode(req.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.logException(logTag, e, "sendResend: " + req.toString());
        }
        HttpEngine engine = HttpEngine.getInstance(SdkEntry.getContext());
        appendCommonParams(data);
        engine.post(ServerUrls.smsResendUrl, data.toString(), new ReportingCallback(ServerUrls.smsResendUrl) {
            @Override
            public void onSuccess(final int code, final JSONObject data) {
                super.onSuccess(code, data);
                dismissLoading();
                // The toast shows on any success reply; the body is not read.
                ToastHelper.getInstance().showToast(context, StringRes.txccm_send_sms_toast);
            }

            @Override
            public void onError(final int code, final JSONObject data) {
                super.onError(code, data);
                dismissLoading();
                // The boolean result is ignored: unhandled errors only dismiss loading, with no
                // callback and no message.
                handleErrorCode(context, data);
            }
        });
    }


    public void openAuthActivity() {
        // Pages are started from the SDK's application context, not from the caller's activity.
        ActivityLauncher.startActivity(SdkEntry.getContext(), AuthActivity.class);
    }

    public void openSmsActivity() {
        Bundle params = new Bundle();

        // SMSActivity receives the phone number from initParams under extra_phone_no.
        params.putString("extra_phone_no", phoneNo);

        ActivityLauncher.startActivity(SdkEntry.getContext(), SMSActivity.class, params);
    }

    public void openRealNameActivity() {
        ActivityLauncher.startActivity(SdkEntry.getContext(), RealNameActivity.class);
    }
}
