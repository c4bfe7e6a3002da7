/*
 * Fetches a ride QR code for one account and card. doFetch checks the cached certificates and
 * either draws a code from the cached card certificate or asks the server for a new one. Requests
 * run in a chain: sendUserCert gets a user certificate for the device key, then sendCardCert gets
 * a card certificate; each request is signed with the user private key and posted through
 * HttpEngine. Their callbacks verify the server signature, store results in CertStore, and call
 * genQrCode, which picks a builder by the certificate's qrcode type. The singleton also holds
 * state between calls: the nonce counter, the last refresh type used by resendCardCert, and a
 * pending request type that onResume retries after OpenAccountManager has handled an error.
 */
package com.tencent.txccm.appsdk.business.logic.fetch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.beacon.event.UserAction;
import com.tencent.txccm.appsdk.business.logic.fetch.qrcode.BarCodeQrCodeBuilder;
import com.tencent.txccm.appsdk.business.logic.fetch.qrcode.BjgQrCode;
import com.tencent.txccm.appsdk.business.logic.fetch.qrcode.CommonQrCode;
import com.tencent.txccm.appsdk.business.logic.fetch.qrcode.CqymtQrCode;
import com.tencent.txccm.appsdk.business.logic.fetch.qrcode.FzgjQrCode;
import com.tencent.txccm.appsdk.business.logic.fetch.qrcode.GzdtQrCodeBuilder;
import com.tencent.txccm.appsdk.business.logic.fetch.qrcode.HzdjQrCodeBuilder;
import com.tencent.txccm.appsdk.business.logic.fetch.qrcode.TacQrCodeBuilder;
import com.tencent.txccm.appsdk.business.logic.fetch.qrcode.SzdjQrCodeBuilder;
import com.tencent.txccm.appsdk.business.logic.fetch.qrcode.CommonQrCodeBuilder;
import com.tencent.txccm.appsdk.business.logic.fetch.qrcode.YktQrCodeBuilder;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.appsdk.business.model.UserCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.DateUtils;
import com.tencent.txccm.base.utils.HttpEngine;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.PreferenceUtils;
import com.tencent.txccm.base.utils.QueryStringBuilder;

import app.config.ResultCallback;
import app.config.SdkEntry;
import app.config.StringRes;
import app.ccm.cert.CertStore;
import app.ccm.cert.ErrorReportEvent;
import app.ccm.cert.RequestConfig;
import app.ccm.cert.ServerUrls;
import app.ccm.cert.ServiceCodes;
import app.ccm.cert.logic.BaseLogic;
import app.ccm.cert.logic.TimeCheck;
import app.crypto.AesUtil;
import app.crypto.Md5Util;
import app.crypto.RsaUtil;
import app.crypto.cert.CertManager;
import app.qrcode.loop.CardLoopManager;
import ccm.app.open.account.OpenAccountManager;
import net.melsatia.ReportingCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton. unionId, yktId, cityCode, commonParam, params and callback are inherited fields
 * that the methods here read but do not set, so the request methods depend on doFetch having run
 * initParams first. contractCode is the only inherited field assigned in this class.
 */
public class FetchLogic extends BaseLogic {

    private static final String TAG = "FetchLogic";

    /**
     * volatile, so the double-checked locking in getInstance gives other threads a fully
     * constructed object.
     */
    private static volatile FetchLogic instance;

    /**
     * Records which request onResume should send again: EUserCert repeats sendUserCert, ECardCert
     * repeats sendCardCert with lastSendType, and ENone does nothing.
     */
    protected enum TRequestType {
        ENone, EUserCert, ECardCert
    }

    /**
     * 上次重新请求的类型。
     */
    private TRequestType requestType = TRequestType.ENone;
    /**
     * Sent as nonce_str. It is bumped after each fully signed card cert body and with each card
     * data request, so back-to-back requests carry different values.
     */
    private int nonceCounter;
    /**
     * The refresh type of the latest sendCardCert call, one of the values 1 to 6 chosen in
     * checkAndRefresh. resendCardCert and onResume reuse it.
     */
    private int lastSendType;

    private FetchLogic() {
        this.lastSendType = 0;
        // The starting nonce is the clock times a random factor, cast to int and reduced by the
        // modulus. The counter therefore starts at a varying value rather than at zero.
        this.nonceCounter = ((int) (System.currentTimeMillis() * Math.random())) % 1342177279;
    }

    /**
     * Creates the instance lazily. The second null check, inside the lock, stops two threads that
     * both saw null from building two objects.
     */
    public static FetchLogic getInstance() {
        if (FetchLogic.instance == null) {
            synchronized (FetchLogic.class) {
                if (FetchLogic.instance == null) {
                    FetchLogic.instance = new FetchLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the common request parameters as a query string, with unionId and yktId, to TimeCheck.
     * onFinishLogic calls it each time a code is delivered with mode 0.
     */
    private void startTimeCheck() {
        LogUtil.logDebug("", "startTimeCheck"); //$NON-NLS-1$
        Context context = SdkEntry.getContext();
        StringBuilder builder = new StringBuilder();
        this.appendCommonParams(builder);
        TimeCheck.requestTimeCheck(context, builder.toString(), this.unionId, this.yktId);
    }

    /**
     * After the base setup, passes the same activity, params and callback to OpenAccountManager.
     * The request callbacks below later rely on its handleErrorCode and prepareSignPay.
     */
    @Override
    protected void initParams(final Activity context, final HashMap<String, Object> params, final ResultCallback callback) {
        super.initParams(context, params, callback);
        OpenAccountManager.getInstance().initParams(context, params, callback);
    }

    /**
     * Builds the signed body for the card cert refresh, with type sent as refresh_reason. It
     * returns null when there is no user cert, the stored cc data decodes to nothing, the sorted
     * query fails, or signing fails. Three of these cases also send error 100004; the empty cc
     * data case only posts an error report.
     */
    private JSONObject buildRequestJson(Activity activity, int type) {
        JSONObject requestJson = null;
        long timestamp = System.currentTimeMillis() / 1000;
        try {
            // Binds the store to this user, device id and yktId before reading, as most store
            // accesses in this class do.
            CertStore.getInstance().initStorage(SdkEntry.getContext(),
                    unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
            UserCertInfo userCert = CertStore.getInstance().getUserCert(unionId);
            // Without a user cert nothing can be signed, so the request is abandoned with error
            // 100004.
            if (userCert == null) {
                this.sendCallbackByResId(100004, StringRes.txccm_common_error);
                return null;
            }
            CardCertInfo cardCertInfo = CertStore.getInstance().getCardCert(this.unionId, this.yktId);
            // Copies commonParam by reparsing its text, so the fields added below go into a new
            // object and not into the shared one.
            requestJson = new JSONObject(commonParam.toString());
            // card_id and ykt_card_id are always sent as empty strings in this request.
            requestJson.putOpt("card_id", "");
            requestJson.putOpt("ykt_card_id", "");
            requestJson.putOpt("city_code", cityCode);
            requestJson.putOpt("ykt_id", yktId);
            requestJson.putOpt("refresh_reason", String.valueOf(type));
            requestJson.putOpt("open_id", ccmOpenId);
            // With a cached card cert, the request also carries its number, use count and limit,
            // begin time, state time and a digest of its cc data. A first fetch, with no card
            // cert, sends none of these.
            if (cardCertInfo != null) {
                requestJson.putOpt("cc_no", cardCertInfo.getCcNo());
                requestJson.putOpt("cc_use_count", String.valueOf(cardCertInfo.getUseCount()));
                requestJson.putOpt("cc_use_limit", String.valueOf(cardCertInfo.getUseLimit()));
                // The cc data is stored as Base64. It is decoded and turned into hex text before
                // hashing, so cc_md5 is the MD5 of that hex string, not of the raw bytes.
                String ccData = CommonUtils.toHexString(CommonUtils.base64Decode(cardCertInfo.getCcData()));
                // An empty result posts report 1048350003 and returns null without a callback
                // here. sendCardCert then decides whether the host hears about it.
                if (TextUtils.isEmpty(ccData)) {
                    EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_qrcode_service", "1048350003", "ccdata is null"));
                    return null;
                }
                requestJson.putOpt("cc_md5", Md5Util.md5(ccData));
                requestJson.putOpt("cc_valid_begin_time", String.valueOf(cardCertInfo.getBeginTime()));
                requestJson.putOpt("card_state_time", cardCertInfo.getCardStateTime());
            }
            // Falls back to the trust_code preference when no contract code is set.
            // trustpay_contract_code is added only when the result is non-empty.
            if (TextUtils.isEmpty(contractCode)) {
                contractCode = PreferenceUtils.getString(activity, "txccm_app", "trust_code", "");
            }
            if (!TextUtils.isEmpty(contractCode)) {
                requestJson.putOpt("trustpay_contract_code", contractCode);
            }
            requestJson.putOpt("timestamp", String.valueOf(timestamp));
            requestJson.putOpt("nonce_str", String.valueOf(nonceCounter));
            requestJson.putOpt("cn", userCert.getUserCertNo());
            requestJson.putOpt("app_os", "android");
            // Only keys in a whitelist are signed: deviceInfoParams when yktId is in
            // cardCertCodes, otherwise cardRefreshParams. Fields outside the chosen list are still
            // sent, but the signature does not cover them.
            HashMap<String, Object> map = (HashMap<String, Object>) CommonUtils.jsonToMap(requestJson);
            List<String> keys;
            if (Arrays.asList(RequestConfig.cardCertCodes).contains(yktId)) {
                keys = Arrays.asList(RequestConfig.deviceInfoParams);
            } else {
                keys = Arrays.asList(RequestConfig.cardRefreshParams);
            }
            HashMap<String, Object> copy = new HashMap<>();
            // If jsonToMap returns null, the signed set stays empty and the signature covers an
            // empty query.
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (keys.contains(entry.getKey())) {
                        copy.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            String sorted;
            try {
                // Builds the sorted key=value query of the whitelisted fields; this exact string
                // is what gets signed.
                sorted = QueryStringBuilder.buildSortedQuery(copy);
                LogUtil.logDebug("", "sorted = " + sorted); //$NON-NLS-1$ //$NON-NLS-2$
            } catch (Exception e) {
                this.sendCallbackByResId(100004, StringRes.txccm_common_error);
                EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_qrcode_service", "1048350004", "sorted erorr", e.getMessage()));
                return null;
            }
            byte[] sign = null;
            // Signs with the private key and algorithm name that sendUserCert saved; that method
            // sets SHA1WithRSA.
            UserCertInfo userCertInfo = CertStore.getInstance().getUserCert(this.unionId);
            if ((userCertInfo != null) && (userCertInfo.getUserPrivateKey() != null)) {
                try {
                    // A signing exception is logged and reported as 1048350005, and sign stays
                    // null.
                    sign = RsaUtil.sign(sorted.getBytes(), RsaUtil.loadPrivateKey(userCertInfo.getUserPrivateKey()),
                            userCertInfo.getCertSignAlgName());
                } catch (Exception e) {
                    LogUtil.logException(TAG, e, "sendCardCert: ");
                    EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_qrcode_service", "1048350005", "rsa sign erorr", e.getMessage()));
                }
            }
            // Any signing failure, including a missing user cert or key, ends here with error
            // 100004.
            if (sign == null) {
                this.sendCallbackByResId(100004, StringRes.txccm_common_error);
                return null;
            }
            // Android Base64 with flag 0 wraps lines at 76 characters. Removing the newlines keeps
            // the signature as one unbroken string in the JSON.
            requestJson.putOpt("sign", Base64.encodeToString(sign, 0).replaceAll("\n", ""));
            // The counter moves only after a fully signed body, so a failed build leaves the nonce
            // unchanged for the next attempt.
            this.nonceCounter++;
            return requestJson;
        } catch (JSONException e) {
            LogUtil.logDebug("error = " + e.getMessage());
        }
        return requestJson;
    }

    /**
     * Asks cardDataUrl for fresh card data for an existing card cert. On a signed reply, it writes
     * the new data, expiry, state, state time and valid time into that same cert object and saves
     * it. checkAndRefresh calls it for dynamic card types after a code has already been drawn, so
     * the host gets no callback on success.
     */
    private void sendCardDataRequest(final Activity activity, final CardCertInfo cardInfo, UserCertInfo userCertInfo) {
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject(commonParam.toString());
            // card_data_refresh_flag is fixed at 1 in this request.
            requestJson.putOpt("card_id", cardInfo.getCard_id());
            requestJson.putOpt("card_state_time", cardInfo.getCardStateTime());
            requestJson.putOpt("ykt_id", yktId);
            requestJson.putOpt("card_data_type", cardInfo.getCardDataType());
            requestJson.putOpt("card_data_refresh_flag", "1");
            // nonce_str takes the current counter and then increments it. buildRequestJson, by
            // contrast, increments only after signing.
            requestJson.putOpt("nonce_str", String.valueOf(nonceCounter++));
            requestJson.putOpt("cn", userCertInfo.getUserCertNo());
            requestJson.putOpt("city_code", cityCode);
            // Only cardRefreshParams keys are signed here, whatever the yktId; buildRequestJson
            // switches lists by yktId.
            HashMap<String, Object> signParams = new HashMap<>();
            for (Map.Entry<String, Object> entry : CommonUtils.jsonToMap(requestJson).entrySet()) {
                if (Arrays.asList(RequestConfig.cardRefreshParams).contains(entry.getKey())) {
                    signParams.put(entry.getKey(), entry.getValue());
                }
            }
            // Signs with the user private key and the algorithm stored in the user cert, and
            // Base64-encodes the signature the same way as buildRequestJson.
            byte[] sign = RsaUtil.sign(QueryStringBuilder.buildSortedQuery(signParams).getBytes(),
                    RsaUtil.loadPrivateKey(userCertInfo.getUserPrivateKey()), userCertInfo.getCertSignAlgName());
            requestJson.putOpt("sign", Base64.encodeToString(sign, 0).replaceAll("\n", ""));
        } catch (JSONException ignored) {

        } catch (Exception e) {
            LogUtil.logException(TAG, e, "sendCardDataRequest: ");
        }
        ReportingCallback callback = new ReportingCallback(ServerUrls.cardDataUrl) {
            @Override
            public void onSuccess(int code, JSONObject json) {
                super.onSuccess(code, json);
                // A reply that fails signature verification reports 200004 and leaves the stored
                // cert unchanged.
                if (!FetchLogic.this.verifySign(json)) {
                    FetchLogic.this.callbackWithMessage(200004, "签名错误");
                    return;
                } else {
                    CertStore.getInstance().initStorage(SdkEntry.getContext(), unionId,
                            CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                    // card_data arrives Base64-encoded and is stored decoded. saveCardCert then
                    // writes back the same cert object that checkAndRefresh passed in.
                    cardInfo.setCardData(CommonUtils.base64Decode(json.optString("card_data")));
                    cardInfo.setCardDataExpireTime(json.optString("card_data_expire_time"));
                    cardInfo.setCardState(json.optString("card_state"));
                    cardInfo.setCardStateTime(json.optString("card_state_time"));
                    cardInfo.setQrcode_valid_time(json.optInt("qrcode_valid_time"));
                    CertStore.getInstance().saveCardCert(cardInfo, unionId, yktId);
                    return;
                }
            }

            @Override
            public void onError(int code, JSONObject json) {
                super.onError(code, json);
                // Error bodies other than retcode -100 go to OpenAccountManager. No host callback
                // is sent from this path.
                if ((json != null) && (json.optInt("retcode") != -100)) {
                    OpenAccountManager.getInstance().handleErrorCode(activity, json);
                }
            }
        };
        // String.valueOf turns a null body into the text "null", so the post is still made if
        // building the body failed.
        HttpEngine.getInstance(SdkEntry.getContext()).postJson(ServerUrls.cardDataUrl, String.valueOf(requestJson), callback);
    }

    /**
     * Runs genQrCodeByType while holding the lock on CertStore.class. Calls to genQrCode from
     * different threads, and any other code locking that class object, run one after another.
     */
    private void genQrCode(final CardCertInfo cardCertInfo) {
        synchronized (CertStore.class) {
            LogUtil.logDebug("", "genQrCode begin:" + Thread.currentThread().getName());
            this.genQrCodeByType(this.cityCode, "",
                    CommonUtils.getDeviceUuid(SdkEntry.getContext()), cardCertInfo, new QrCodeCallback() {
                        @Override
                        public void onFailure(int code, String reason) {
                            Map<String, String> statisticEvent = new HashMap<>();
                            statisticEvent.put("retCode", String.valueOf(code));
                            statisticEvent.put("retMsg", reason);
                            UserAction.onUserAction("genQrCode", false, -1, -1, statisticEvent, false, false);
                            EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_qrcode_service", "1048350001", reason));
                            LogUtil.logDebug("", "onGenFailed retMsg=" + reason);
                            CertStore.getInstance().clearCardCert(SdkEntry.getContext(),
                                    unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                            Bundle bundle = new Bundle();
                            bundle.putString("ret_msg", "二维码生成失败，请重试");
                            sendCallback(100012, bundle);
                        }

                        @Override
                        public void onSuccess(String cityCode, String cityName, CardCertInfo certInfo, String qrCode, JSONObject qrFeatures) {
                            JSONObject reportParams = null;
                            try {
                                // Report params are built first. If that throws, the feature
                                // report is skipped but the code is still delivered.
                                reportParams = new JSONObject(commonParam.toString());
                                reportParams.putOpt("ykt_id", yktId);
                            } catch (JSONException ignored) {
                            }
                            LogUtil.logDebug("", "onGenSuccess");
                            int useCount = certInfo.getUseCount();
                            LogUtil.logDebug("", "########### cc_use_count = " + useCount);
                            certInfo.setUseCount((useCount + 1));
                            // Rebinds the store before saving, as the other save paths in this
                            // class do.
                            CertStore.getInstance().initStorage(SdkEntry.getContext(), unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                            CertStore.getInstance().saveCardCert(certInfo, unionId, yktId);
                            Bundle bundle = new Bundle();
                            bundle.putString("qrcode", qrCode);
                            bundle.putInt("qrcode_len", qrCode.length());
                            // The refresh_interval sent to the host is the cert's qrcode show
                            // time. onFinishLogic also passes it to CardLoopManager.
                            bundle.putInt("refresh_interval", certInfo.getQrcodeShowTime());
                            sendCallback(0, bundle);
                            // This test uses the ccType of the cert passed into genQrCode, not
                            // certInfo from the builder. Type 5 codes skip the feature report.
                            if (cardCertInfo.getCcType() != 5) {
                                if (reportParams != null) {
                                    QrcodeReporter.INSTANCE.report(SdkEntry.getContext(), qrFeatures, reportParams);
                                }
                            }
                            UserAction.onUserAction("genQrCode", true, -1, -1, null, false, false);
                        }
                    });
        }
    }

    /**
     * Checks, in this order, that the cert exists and holds card data, cc data, a MAC key and a
     * TAC key. The first missing item is reported through onFailure with code -1. Otherwise it
     * dispatches on getCcType and passes the callback on to the matching builder.
     */
    private void genQrCodeByType(String cityCode, String extraData, String deviceId, CardCertInfo info, QrCodeCallback callback) {
        LogUtil.logDebug("", "FetchLogin.genQRCode ：" + Thread.currentThread().getName());
        String reason;
        if (info == null) {
            reason = "CardCertInfo is null";
        } else if (info.getCardData() == null) {
            reason = "CardCertInfo.getCardData is null";
        } else if (info.getCcData() == null) {
            reason = "CardCertInfo.getCcData is null";
        } else if (TextUtils.isEmpty(info.getMacKey())) {
            reason = "CardCertInfo.macKey is null";
        } else {
            if (!TextUtils.isEmpty(info.getTacKey())) {
                // the builder is chosen by the card cert's qrcode type
                switch (info.getCcType()) {
                    // Types 1 and 2 share one builder. Type 7 goes to generateYktQrCode on that
                    // same class.
                    case 1:
                    case 2:
                        YktQrCodeBuilder.generateQrCode(cityCode, extraData, deviceId, info, callback);
                        break;
                    case 3:
                        CommonQrCode.generate(cityCode, extraData, deviceId, info, callback);
                        break;
                    case 5:
                        GzdtQrCodeBuilder.generateQrCode(cityCode, extraData, deviceId, info, callback);
                        break;
                    case 6:
                        SzdjQrCodeBuilder.generateSzdjQrCode(cityCode, extraData, deviceId, info, callback);
                        break;
                    case 7:
                        YktQrCodeBuilder.generateYktQrCode(cityCode, extraData, deviceId, info, callback);
                        break;
                    case 8:
                        BjgQrCode.generate(cityCode, extraData, deviceId, info, callback);
                        break;
                    case 9:
                        CqymtQrCode.generate(cityCode, extraData, deviceId, info, callback);
                        break;
                    case 10:
                        FzgjQrCode.generate(cityCode, extraData, deviceId, info, callback);
                        break;
                    case 11:
                        HzdjQrCodeBuilder.generateQrCode(cityCode, extraData, deviceId, info, callback);
                        break;
                    case 13:
                        TacQrCodeBuilder.generateQrCode(cityCode, extraData, deviceId, info, callback);
                        break;
                    case 14:
                        CommonQrCodeBuilder.generateCommonQrCode(cityCode, extraData, deviceId, info, callback);
                        break;
                    case 15:
                        BarCodeQrCodeBuilder.generateQrCode(cityCode, extraData, deviceId, info, callback);
                        break;
                    default:
                        break;
                }
                // Once a builder has been picked, the method returns here, so the onFailure call
                // below runs only for the validation failures.
                return;
            }
            // Reached only when every earlier check passed but the TAC key is empty.
            reason = "CardCertInfo.getTacKey is null";
        }
        callback.onFailure(-1, reason);
    }

    /**
     * Returns true only when yktId is in at least one of the four code lists and the card data
     * type parses to a number other than 1. For example, type "2" gives true and "1" gives false.
     * A null or non-numeric type makes Integer.valueOf throw, which is caught and gives false.
     */
    private boolean isDynamicCardType(CardCertInfo info) {
        boolean needDataRefresh = false;
        try {
            if ((Arrays.asList(RequestConfig.cardDataCodes).contains(yktId)
                    || Arrays.asList(RequestConfig.cardRefreshCodes).contains(yktId)
                    || Arrays.asList(RequestConfig.cardStateCodes).contains(yktId)
                    || Arrays.asList(RequestConfig.smsCodes).contains(yktId))) {
                if (Integer.valueOf(info.getCardDataType()) != 1) {
                    needDataRefresh = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return needDataRefresh;
    }

    /**
     * Decides what to do with the cached certs. With no user cert, it starts at sendUserCert. With
     * no card cert, it uses type 1. Otherwise it picks a type from server-adjusted time and usage:
     * 2 expired, 4 use limit reached, 3 close to end time, 5 close to use limit, 6 fine. The tests
     * run in that order, so an expired cert is type 2 even when its uses are also exhausted.
     */
    private void checkAndRefresh(final Activity activity) {
        int forceRefresh = 0;
        int sendBlCert = 1;
        CertStore.getInstance().initStorage(SdkEntry.getContext(), unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
        CertStore certStore = CertStore.getInstance();
        CardCertInfo info;
        UserCertInfo userCertInfo = certStore.getUserCert(unionId);
        int type;
        // With no user cert, no card cert request is sent from here; the chain continues from
        // sendUserCert's callback.
        if (userCertInfo == null) {
            sendUserCert(activity, false);
        } else {
            info = certStore.getCardCert(unionId, yktId);
            // With no card cert yet, the method uses type 1 and makes a blocking sendCardCert
            // call.
            if (info == null) {
                type = 1;
                sendBlCert = 1;
            } else {
                long endTime = info.getEndTime(); // 截止日
                long preUpdateTime = info.getPreupdateTime(); // 提前拉取有效期时间
                int useCount = info.getUseCount();
                int useLimit = info.getUseLimit(); // 次数
                int preCount = info.getPreupdateCount(); //提前拉取次数
                // Local seconds shifted by the offset saved from svr_timestamp, so expiry is
                // judged in server time. For example, an offset of 30 and a local time of 1000
                // give 1030.
                long timestamp = System.currentTimeMillis() / 1000 + info.getTimeoffset();// 时间戳
                int preRefreshProtect = info.getPreRefreshProtect(); //提前拉取时间间隔
                int refreshInterval = info.getRefreshInterval(); //拉取刷新间隔
                String cardDataExpireTime = info.getCardDataExpireTime();//动态码过期时间
                boolean isCardDataExpire = false;
                // Card data counts as expired only when an expiry string is present and DateUtils
                // reports it is not after now. An empty expiry never counts as expired.
                if (!TextUtils.isEmpty(cardDataExpireTime) && !DateUtils.isAfterNow(cardDataExpireTime)) {
                    isCardDataExpire = true;
                }
                // force_refresh equal to 1 in the fetch params forces a card data request. Any
                // other value, or text that fails to parse, leaves it off.
                Object forceRefObj = params == null ? null : params.get("force_refresh");
                if (forceRefObj != null) {
                    try {
                        int forceRef = Integer.valueOf(forceRefObj.toString());
                        if (forceRef == 1) {
                            forceRefresh = 1;
                        }
                    } catch (NumberFormatException e) {
                        LogUtil.logException(TAG, e, "");
                    }
                }
                LogUtil.logDebug("CCM", "#### endTime = " + endTime);
                LogUtil.logDebug("CCM", "#### preUpdateTime = " + preUpdateTime);
                LogUtil.logDebug("CCM", "#### useCount = " + useCount);
                LogUtil.logDebug("CCM", "#### useLimit = " + useLimit);
                LogUtil.logDebug("CCM", "#### timeoffset = " + info.getTimeoffset());
                LogUtil.logDebug("CCM", "#### timestamp = " + timestamp);
                LogUtil.logDebug("CCM", "#### preCount = " + preCount);
                LogUtil.logDebug("CCM", "#### preRefreshProtect = " + preRefreshProtect);
                LogUtil.logDebug("CCM", "#### refreshInterval = " + refreshInterval);
                // Worked case with endTime 5000, preUpdateTime 300, useLimit 20 and preCount 3.
                // Time 5100 gives 2. Time 4800 with 20 uses gives 4. Time 4800 with 5 uses gives
                // 3, since 200 <= 300. Time 4000 with 18 uses gives 5, since 2 <= 3. Time 4000
                // with 5 uses gives 6.
                if (timestamp > endTime) {
                    type = 2;
                } else if (useCount >= useLimit) {
                    type = 4;
                } else if (endTime - timestamp <= preUpdateTime) {
                    type = 3;
                } else if (useLimit - useCount <= preCount) {
                    type = 5;
                } else {
                    type = 6;
                }
                // For types 3, 5 and 6 the cached cert is still usable, so a code is drawn at once
                // and any request that follows runs silently.
                if (type == 3 || type == 5 || type == 6) {
                    // 先生成二维码
                    this.genQrCode(info);
                    // 重置二维码后再调用动态码上传
                    if (forceRefresh != 0 || isCardDataExpire) {
                        // Card data is refreshed only when it is forced or expired and the card
                        // type is dynamic.
                        if(isDynamicCardType(info)){
                            this.sendCardDataRequest(activity,info,userCertInfo);
                        }
                    }
                    // Recomputes the server-adjusted time after genQrCode, for the protect window
                    // test below.
                    long now = System.currentTimeMillis() / 1000 + info.getTimeoffset();
                    LogUtil.logDebug("CCM", "#### current = " + now);
                    // Types 3 and 5 pre-fetch a new cert at most once per preRefreshProtect
                    // seconds, tracked by last_preupdate_time. For example, with protect 600 and
                    // last 1000, a fetch at 1500 sends nothing, and one at 1700 sends and stores
                    // 1700. Type 6 never sends.
                    if ((type == 3 || type == 5)) {
                        long last = PreferenceUtils.getLong(activity, "txccm_app", "last_preupdate_time", 0L);
                        LogUtil.logDebug("CCM", "#### last_preupdate_time = " + last);
                        LogUtil.logDebug("CCM", "#### diff = " + (now - last));
                        if (now - last > preRefreshProtect) {
                            sendBlCert = 1;
                            // The time is saved before the request goes out, so a failed pre-fetch
                            // still blocks another one until the window passes.
                            PreferenceUtils.putLong(activity, "txccm_app", "last_preupdate_time", now);
                        } else {
                            sendBlCert = 0;
                        }
                    } else {
                        sendBlCert = 0;
                    }
                } else {
                    // Types 1, 2 and 4 cannot draw a code from the cache, so they always call
                    // sendCardCert, which runs with loading and error callbacks.
                    sendBlCert = 1;
                }
            }
            if (sendBlCert != 0) {
                LogUtil.logDebug("CCM", "sendCardCert type = " + type);
                this.sendCardCert(activity, type, false);
                LogUtil.logDebug("CCM", "##############");
            }
        }
    }

    @Override
    public void onFinishLogic(int mode, Bundle bundle) {
        LogUtil.logInfo("CFT", "收到callback回调，resultCode：" + mode);

        HashMap<String, Object> data = new HashMap<>();
        if (mode == 0) {
            data.put("qrcode", bundle.getString("qrcode"));
            data.put("qrcode_len", bundle.getInt("qrcode_len"));
            data.put("refresh_interval", bundle.getInt("refresh_interval"));
        } else if (100009 == mode) {
            data.put("detail", bundle.getString("detail"));
            data.put("title", bundle.getString("title"));
        } else if (100001 == mode) {
            data.put("ret_msg", bundle.getString("ret_msg"));
            data.put("needNewOpen", bundle.getBoolean("needNewOpen"));
        } else if (100002 == mode) {
            data.put("acc_timestamp", bundle.getString("acc_timestamp"));
            data.put("acc_sign", bundle.getString("acc_sign"));
        } else {
            data.put("ret_msg", bundle.getString("ret_msg"));
        }
        super.callbackWithCode(callback, mode, data, true);
        // After a delivered code with mode 0, and after the host callback has been issued, the
        // time check starts. CardLoopManager is then started with the same params and the bundle's
        // refresh interval.
        if (mode == 0) {
            startTimeCheck();
            CardLoopManager.getInstance().startLoop(params, bundle.getInt("refresh_interval"));
        }
        super.onFinishLogic(mode, bundle);
    }

    /**
     * Posts the signed card cert refresh to ccRefreshUrl. Types 3, 5 and 6 run silently: no
     * loading dialog and, on most failure paths, no host callback, since a code has already been
     * drawn. failProcess marks a retry that came through sendUserCert, so another user cert round
     * is not started.
     */
    public void sendCardCert(final Activity activity, final int type, final boolean failProcess) {
        LogUtil.logDebug("", "sendCardCert() called with: type = [" + type + "], failProcess = [" + failProcess + "]");
        // Recorded before the build, so resendCardCert and onResume repeat this type even when the
        // build fails.
        lastSendType = type;
        final boolean silentRequest = (type == 3 || type == 5 || type == 6);
        JSONObject request = this.buildRequestJson(activity, type);
        // A failed build is reported as 100011 only for blocking requests.
        if (request == null) {
            LogUtil.logError(TAG, "getCartCertRequestJson is null");
            if (!silentRequest) {
                this.sendCallbackByResId(100011, StringRes.txccm_common_error);
            }
            return;
        }
        if (!silentRequest) {
            showLoading(activity.getString(StringRes.txccm_wait_moment));
        }
        LogUtil.logDebug(TAG, "sendCardCert type = " + type);
        // Every branch of the success handler either changes the stored card cert, reports to the
        // host, or both, depending on result_code and refresh_result.
        ReportingCallback callback = new ReportingCallback(ServerUrls.ccRefreshUrl) {
            @Override
            public void onSuccess(int code, JSONObject json) {
                LogUtil.logDebug(TAG, "sendCardCert type = " + type);
                super.onSuccess(code, json);
                FetchLogic.this.dismissLoading();
                // A missing body is treated like a failed request and reported as 100011 only when
                // blocking.
                if (json == null) {
                    if (!silentRequest) {
                        FetchLogic.this.sendCallbackByResId(100011, StringRes.txccm_common_error);
                    }
                    return;
                }
                int result = json.optInt("result_code");
                // result_code 0 means the refresh went through. refresh_result then says how to
                // update the stored cert.
                if (result == 0) {
                    // The reply must carry a valid server signature before anything is stored;
                    // otherwise 200004 is reported and report 1048350007 is posted.
                    boolean success = FetchLogic.this.verifySign(json);
                    if (!success) {
                        FetchLogic.this.callbackWithMessage(200004, "签名错误");
                        EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_qrcode_service", "1048350007", "签名检测错误", json.toString()));
                        return;
                    }
                    int refreshResult = json.optInt("refresh_result");
                    LogUtil.logDebug(TAG, "sendCardCert refresh_result = " + refreshResult);
                    LogUtil.logDebug(TAG, "silentRequest =" + silentRequest);
                    // refresh_result 0 is reported to the host as 100011.
                    if (refreshResult == 0) {
                        FetchLogic.this.sendCallbackByResId(100011, StringRes.txccm_common_error);
                    } else if (refreshResult == 2) {
                        CertStore.getInstance().initStorage(SdkEntry.getContext(), unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                        CardCertInfo certInfo = CertStore.getInstance().getCardCert(FetchLogic.this.unionId, FetchLogic.this.yktId);
                        if (certInfo != null) {
                            certInfo.setAccNo(json.optString("acc_no"));
                            certInfo.setCcNo(json.optString("cc_no"));
                            certInfo.setPreupdateTime(json.optLong("cc_preupdate_time"));
                            certInfo.setPreupdateCount(json.optInt("cc_preupdate_count"));
                            certInfo.setUseLimit(json.optInt("cc_use_limit"));
                            certInfo.setUseCount(json.optInt("cc_use_count"));
                            certInfo.setCityCode(json.optString("city_code"));
                            certInfo.setCn(json.optString("cn"));
                            certInfo.setYktId(json.optString("ykt_id"));
                            certInfo.setUserFunctionTag(json.optString("user_function_tag"));
                            certInfo.setLbsLimit(json.optString("lbs_limit"));
                            certInfo.setRefreshInterval(json.optInt("refresh_interval"));
                            certInfo.setPreRefreshProtect(json.optInt("pre_refresh_protect"));
                            certInfo.setExtraDataFillTag(json.optString("extra_data_fill_tag"));
                            certInfo.setCcType(json.optInt("qrcode_type"));
                            // For yktIds in cardCertCodes, the barcode fields and keys are
                            // overwritten only when the reply carries a non-empty value, so an
                            // absent field keeps the stored one.
                            if (Arrays.asList(RequestConfig.cardCertCodes).contains(yktId)) {
                                if (!TextUtils.isEmpty(json.optString("bar_code"))) {
                                    certInfo.setBarcode(json.optString("bar_code"));
                                }
                                if (!TextUtils.isEmpty(json.optString("bar_code_json"))) {
                                    certInfo.setBarCodeJson(json.optString("bar_code_json"));
                                }
                                if (!TextUtils.isEmpty(json.optString("private_key"))) {
                                    certInfo.setPrivateKey(json.optString("private_key"));
                                }
                                if (!TextUtils.isEmpty(json.optString("sm2_public_key"))) {
                                    certInfo.setSm2PublicKey(json.optString("sm2_public_key"));
                                }
                                if (!TextUtils.isEmpty(json.optString("gen_times"))) {
                                    certInfo.setGen_times(json.optString("gen_times"));
                                }
                            }
                            int ret = CertStore.getInstance().saveCardCert(certInfo, unionId, yktId);
                            LogUtil.logDebug(TAG, "saveCardCert ret =" + ret);
                            // Blocking requests draw a code from the updated cert right away.
                            // Silent ones leave the new cert for the next fetch.
                            if (!silentRequest) {
                                dismissLoading();
                                genQrCode(certInfo);
                            }
                        }
                    } else {
                        CertStore.getInstance().clearCardCert(SdkEntry.getContext(), unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                        CardCertInfo certInfo = new CardCertInfo();
                        // cc_info is JSON text: data holds hex ciphertext, and key holds the hex
                        // form of an RSA-encrypted AES key.
                        String cc_info = json.optString("cc_info");
                        if (TextUtils.isEmpty(cc_info)) {
                            // An empty cc_info posts report 9518100 and, for blocking requests,
                            // error 100011.
                            FetchLogic.this.sendErrorReport("ccm_app_qrcode_service", "9518100");
                            if (!silentRequest) {
                                FetchLogic.this.sendCallbackByResId(100011, StringRes.txccm_common_error);
                            }
                            return;
                        } else {
                            JSONObject cc_infoData = CommonUtils.parseJson(cc_info);
                            certInfo.setCcNo(json.optString("cc_no"));
                            String cipherText = cc_infoData.optString("data");
                            String encKey = cc_infoData.optString("key");
                            if (TextUtils.isEmpty(cc_info)) {
                                FetchLogic.this.sendErrorReport("ccm_app_qrcode_service", "9518101");
                                if (!silentRequest) {
                                    FetchLogic.this.sendCallbackByResId(100011, StringRes.txccm_common_error);
                                }
                                return;
                            } else {
                                String plain;
                                try {
                                    // Each decoding step has its own report code: 9518104 for the
                                    // data hex, 9518102 for the key hex, 9518103 for the RSA step
                                    // and 9518105 for the AES step.
                                    byte[] encrypted = CommonUtils.hexToBytes(cipherText);
                                    if (encrypted == null) {
                                        FetchLogic.this.sendErrorReport("ccm_app_qrcode_service", "9518104", cipherText);
                                        if (!silentRequest) {
                                            FetchLogic.this.sendCallbackByResId(100011, StringRes.txccm_common_error);
                                        }
                                        return;
                                    } else {
                                        byte[] key = CommonUtils.hexToBytes(encKey);
                                        if (key == null) {
                                            FetchLogic.this.sendErrorReport("ccm_app_qrcode_service", "9518102");
                                            if (!silentRequest) {
                                                FetchLogic.this.sendCallbackByResId(100011, StringRes.txccm_common_error);
                                            }
                                            return;
                                        } else {
                                            byte[] aeskey = null;
                                            try {
                                                // The RSA key used here is the user private key that
                                                // sendUserCert saved.
                                                UserCertInfo uinfo = CertStore.getInstance().getUserCert(unionId);
                                                if((uinfo != null) && (uinfo.getUserPrivateKey() != null)) {
                                                    // This needs the private key saved by sendUserCert.
                                                    // Without a user cert the thrown exception is turned
                                                    // into the 9518103 report like any decrypt failure.
                                                    aeskey = RsaUtil.decryptByPrivateKey(
                                                            key, RsaUtil.loadPrivateKey(uinfo.getUserPrivateKey()));
                                                } else {
                                                    throw new RuntimeException("userCert or private key is null");
                                                }
                                            } catch (Exception e) {
                                                FetchLogic.this.sendErrorReport("ccm_app_qrcode_service", "9518103", e.getMessage());
                                                if (!silentRequest) {
                                                    FetchLogic.this.sendCallbackByResId(100011, StringRes.txccm_common_error);
                                                }
                                                return;
                                            }
                                            // The RSA output is itself hex text, so it is
                                            // hex-decoded again to get the raw AES key bytes.
                                            byte[] plainByte = AesUtil.decryptAes(encrypted, CommonUtils.hexToBytes(new String(aeskey)), "");
                                            if (plainByte == null) {
                                                LogUtil.logDebug("", "plain is null");
                                                FetchLogic.this.sendErrorReport("ccm_app_qrcode_service", "9518105");
                                                if (!silentRequest) {
                                                    FetchLogic.this.sendCallbackByResId(100011, StringRes.txccm_common_error);
                                                }
                                                return;
                                            } else {
                                                plain = new String(plainByte);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtil.logDebug("", "error = " + e.getMessage());
                                    plain = null;
                                }
                                if (plain == null) {
                                    FetchLogic.this.sendErrorReport("ccm_app_qrcode_service", "1048350008");
                                    if (!silentRequest) {
                                        FetchLogic.this.sendCallbackByResId(100011, StringRes.txccm_common_error);
                                    }
                                    return;
                                } else {
                                    // The decrypted payload supplies the secret parts of the cert.
                                    // The outer reply supplies its counters and settings.
                                    JSONObject data = CommonUtils.parseJson(plain);
                                    // The cc data, MAC key and TAC key set here are the fields
                                    // genQrCodeByType requires. The algorithm id defaults to 1
                                    // when the payload lacks it.
                                    certInfo.setCcData(data.optString("cc"));
                                    certInfo.setMacKey(data.optString("cc_mac_key"));
                                    certInfo.setTacKey(data.optString("cc_tac_key"));
                                    certInfo.setAlgId(data.optInt("cc_alg_id", 1));
                                    certInfo.setBeginTime(data.optLong("cc_valid_begin_time"));
                                    certInfo.setEndTime(data.optLong("cc_valid_end_time"));
                                    // yktIds in cardCertCodes take the show time from
                                    // switch_interval in the outer reply; others take
                                    // qrcode_show_time from the payload.
                                    certInfo.setQrcodeShowTime(Arrays.asList(RequestConfig.cardCertCodes).contains(yktId)
                                            ? json.optInt("switch_interval")
                                            : data.optInt("qrcode_show_time"));
                                    certInfo.setMaxDeviationtime(data.optInt("max_deviation_time"));
                                    certInfo.setQrcodeHead(data.optString("qrcode_head"));
                                    certInfo.setCc_ver(data.optString("cc_ver"));
                                    certInfo.setCc_max_amount(data.optString("cc_max_amount"));
                                    certInfo.setQrcode_valid_time(data.optInt("qrcode_valid_time"));

                                    certInfo.setYkt_card_id(json.optString("ykt_card_id"));
                                    certInfo.setAccNo(json.optString("acc_no"));
                                    certInfo.setCcNo(json.optString("cc_no"));
                                    certInfo.setPreupdateTime(json.optLong("cc_preupdate_time"));
                                    certInfo.setPreupdateCount(json.optInt("cc_preupdate_count"));
                                    certInfo.setUseLimit(json.optInt("cc_use_limit"));
                                    certInfo.setUseCount(json.optInt("cc_use_count"));
                                    // Offset between the server and device clocks in seconds. For
                                    // example, svr_timestamp 1000 received at local time 990 gives
                                    // 10, and checkAndRefresh adds it to local time.
                                    certInfo.setTimeoffset((json.optLong("svr_timestamp") - System.currentTimeMillis() / 1000));
                                    certInfo.setCityCode(json.optString("city_code"));
                                    certInfo.setCn(json.optString("cn"));
                                    certInfo.setYktId(json.optString("ykt_id"));
                                    // card_data arrives Base64-encoded and is stored decoded, as
                                    // in sendCardDataRequest.
                                    certInfo.setCardData(CommonUtils.base64Decode(json.optString("card_data")));
                                    certInfo.setCardDataExpireTime(json.optString("card_data_expire_time"));
                                    certInfo.setCardState(json.optString("card_state"));
                                    certInfo.setCardStateTime(json.optString("card_state_time"));
                                    certInfo.setCardDataType(json.optString("card_data_type"));
                                    certInfo.setUserFunctionTag(json.optString("user_function_tag"));
                                    certInfo.setLbsLimit(json.optString("lbs_limit"));
                                    certInfo.setRefreshInterval(json.optInt("refresh_interval"));
                                    certInfo.setPreRefreshProtect(json.optInt("pre_refresh_protect"));
                                    certInfo.setExtraDataFillTag(json.optString("extra_data_fill_tag"));
                                    // qrcode_type is stored as ccType, which selects the builder
                                    // in genQrCodeByType.
                                    certInfo.setCcType(json.optInt("qrcode_type"));
                                    certInfo.setCard_id(json.optString("card_id"));

                                    // Unlike the refresh_result 2 path, here the barcode fields
                                    // and keys are set even when empty, because this is a fresh
                                    // cert.
                                    if (Arrays.asList(RequestConfig.cardCertCodes).contains(yktId)) {
                                        certInfo.setBarcode(json.optString("bar_code"));
                                        certInfo.setBarCodeJson(json.optString("bar_code_json"));
                                        certInfo.setPrivateKey(json.optString("private_key"));
                                        certInfo.setSm2PublicKey(json.optString("sm2_public_key"));
                                        certInfo.setGen_times(json.optString("gen_times"));
                                    }
                                    LogUtil.logDebug(TAG, "card_data =" + json.optString("card_data"));
                                    LogUtil.logDebug(TAG, "lbs_limit =" + json.optString("lbs_limit"));
                                    LogUtil.logDebug(TAG, "cci.getQrcodeShowTime = " + certInfo.getQrcodeShowTime());

                                    int ret = CertStore.getInstance().saveCardCert(certInfo, unionId, yktId);
                                    LogUtil.logDebug(TAG, "saveCardCert ret =" + ret);
                                    LogUtil.logDebug(TAG, "silentRequest =" + silentRequest);
                                    // As on the metadata path, only blocking requests draw a code
                                    // at once.
                                    if (!silentRequest) {
                                        dismissLoading();
                                        FetchLogic.this.genQrCode(certInfo);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A non-zero result_code: 6 clears the cert and reports code 0 with an empty
                    // message. 1, 2 and 4 clear it and then either start prepareSignPay when the
                    // environment is 0 or report 200001. 3 and 7 clear it and report 100002 with
                    // the account timestamp and sign. Any other value reports 100011.
                    if (!silentRequest) {
                        FetchLogic.this.dismissLoading();
                    }
                    Bundle bundle;
                    int outCode;
                    if (result == 6) {
                        CertStore.getInstance().clearCardCert(SdkEntry.getContext(),
                                unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                        bundle = new Bundle();
                        bundle.putString("ret_msg", "");
                        outCode = 0;
                    } else if ((result == 2) || (result == 4) || (result == 1)) {
                        CertStore.getInstance().clearCardCert(SdkEntry.getContext(),
                                unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                        // Silent requests stop here after clearing, so the host hears nothing for
                        // these codes; the next fetch sees no card cert and takes type 1.
                        if (silentRequest) {
                            return;
                        }
                        // In environment 0, OpenAccountManager takes over with the reply and no
                        // code is sent to the host from here.
                        if (SdkEntry.getConfig().getEnvironment() == 0) {
                            OpenAccountManager.getInstance().prepareSignPay(activity, json);
                            return;
                        }
                        bundle = new Bundle();
                        bundle.putString("ret_msg", "");
                        outCode = 200001;
                    } else if ((result == 3) || result == 7) {
                        CertStore.getInstance().clearCardCert(SdkEntry.getContext(),
                                unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                        if (silentRequest) {
                            return;
                        }
                        bundle = new Bundle();
                        bundle.putString("acc_timestamp", json.optString("acc_timestamp"));
                        bundle.putString("acc_sign", json.optString("acc_sign"));
                        bundle.putString("ret_msg", "您有车费未付清，请前往腾讯乘车码微信公众号-更多服务-乘车记录中完成支付");
                        outCode = 100002;
                    } else {
                        // Unknown result codes report 100011 whether the request was silent or
                        // not.
                        FetchLogic.this.sendCallbackByResId(100011, StringRes.txccm_common_error);
                        return;
                    }
                    FetchLogic.this.sendCallback(outCode, bundle);
                }
            }

            @Override
            public void onError(int code, JSONObject json) {
                super.onError(code, json);
                // Loading is dismissed here for silent requests as well, even though they never
                // showed it.
                FetchLogic.this.dismissLoading();
                // Silent failures send no callback. These retcodes clear both user and card certs,
                // so the next fetch starts over at sendUserCert.
                if (silentRequest) {
                    String retcode = json == null ? "" : json.optString("retcode");
                    if ("912314001".equals(retcode)) {
                        CertStore.getInstance().clearUserAndCardCert(SdkEntry.getContext(),
                                unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                    } else if ("912314005".equals(retcode)) {
                        clearUserCache();
                        CertStore.getInstance().clearUserAndCardCert(SdkEntry.getContext(),
                                unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                    } else if ("253020208".equals(retcode)) {
                        CertStore.getInstance().clearUserAndCardCert(SdkEntry.getContext(),
                                unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                    } else if (Arrays.asList(ServiceCodes.errorCodes).contains(retcode)) {
                        CertStore.getInstance().clearUserAndCardCert(SdkEntry.getContext(),
                                unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                    }
                } else {
                    // When OpenAccountManager handles the error, the card cert request is marked
                    // so onResume resends it with lastSendType.
                    if (json != null && OpenAccountManager.getInstance().handleErrorCode(activity, json)) {
                        requestType = TRequestType.ECardCert;
                        return;
                    }
                    String retcode = json == null ? "" : json.optString("retcode");
                    String retmsg = json == null ? "服务器数据错误" : json.optString("retmsg");
                    // These retcodes lead to a new user cert. The first time, sendUserCert runs
                    // with failProcess true and then calls sendCardCert(1, true). If that also
                    // fails with one of these codes, the host gets 100011 with retmsg instead of
                    // another round.
                    if ("912314002".equals(retcode)
                            || "851920528".equals(retcode)
                            || "851920021".equals(retcode)
                            || "851920013".equals(retcode)
                            || Arrays.asList(ServiceCodes.errorCodes).contains(retcode)) {
                        if (!failProcess) {
                            FetchLogic.this.sendUserCert(activity, true);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("ret_msg", retmsg);
                            FetchLogic.this.sendCallback(100011, bundle);
                        }
                        return;
                    }
                    // 912314005 also clears the user cache and both certs and shows a dialog. The
                    // code then continues to the 100011 callback below.
                    if ("912314005".equals(retcode)) {
                        clearUserCache();
                        CertStore.getInstance().clearUserAndCardCert(SdkEntry.getContext(),
                                unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                        showErrorDialog(activity, retmsg);
                    } else if ("263220003".equals(retcode)) {
                        CertStore.getInstance().clearCardCert(SdkEntry.getContext(),
                                unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                        Bundle bundle = new Bundle();
                        bundle.putString("ret_msg", retmsg);
                        FetchLogic.this.sendCallback(100006, bundle);
                        return;
                    }
                    // All remaining errors report 100011 with the server's retmsg, or a fixed
                    // message when there is no body.
                    Bundle bundle = new Bundle();
                    bundle.putString("ret_msg", retmsg);
                    FetchLogic.this.sendCallback(100011, bundle);
                }
            }
        };
        HttpEngine.getInstance(SdkEntry.getContext()).postJson(ServerUrls.ccRefreshUrl, String.valueOf(request), callback);
    }

    /**
     * Gets a user cert for the device key pair. It sends a CSR from CertManager along with a fresh
     * AES key encrypted under the server key. The reply's user_cert_info is decrypted with that
     * same AES key and stored with CertManager's private key, and then a type 1 card cert request
     * follows. Unlike sendCardCert, it always shows loading.
     */
    public void sendUserCert(final Activity activity, final boolean failProcess) {
        LogUtil.logDebug("", "sendUsrCert() called with: failProcess = [" + failProcess + "]");
        showLoading(activity.getString(StringRes.txccm_wait_moment));
        // A new key is made on each call, and the callback below captures it; only this key can
        // decrypt this call's reply.
        byte[] aesKey = AesUtil.generateAesKey();
        JSONObject request = null;
        try {
            request = new JSONObject(commonParam.toString());
            request.putOpt("ykt_id", yktId);
            request.putOpt("city_code", cityCode);
            // The AES key is sent as hex text, encrypted with the server key; svr_key_idx names
            // which server key is used.
            request.putOpt("svr_key_idx", "1");
            request.put("enc_key", CertManager.getInstance()
                    .encryptWithServerKey(CommonUtils.bytesToHex(aesKey)));
            request.putOpt("csr", CertManager.getInstance().buildCertRequest());

        } catch (JSONException ignored) {
        }
        ReportingCallback callback = new ReportingCallback(ServerUrls.deviceCertUrl) {
            @Override
            public void onSuccess(int code, JSONObject json) {
                super.onSuccess(code, json);
                FetchLogic.this.dismissLoading();
                if (json == null) {
                    EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_network_service", "1048350014", "服务器数据错误"));
                    FetchLogic.this.callbackWithMessage(100011, "服务器数据错误");
                    return;
                }
                // A missing body and a bad signature each post an error report and stop before
                // anything is stored.
                if (!FetchLogic.this.verifySign(json)) {
                    EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_qrcode_service", "1048350007", "签名检测错误", json.toString()));
                    FetchLogic.this.callbackWithMessage(200004, "签名错误");
                    return;
                }
                String cert = json.optString("user_cert_info");
                if (!TextUtils.isEmpty(cert)) {
                    LogUtil.logDebug(TAG, "onBLCallbackSuccess user_cert_info=" + cert);
                    // Base64 without line wrapping, then AES/CBC/PKCS7 with the key generated
                    // above.
                    String certs = new String(AesUtil.decryptAes(Base64.decode(cert, Base64.NO_WRAP),
                            aesKey, "AES/CBC/PKCS7PADDING"));

                    JSONObject certJson = CommonUtils.parseJson(certs);
                    // The private key saved here is read from CertManager, not from the reply.
                    // buildRequestJson signs with it, and the cc_info path decrypts with it.
                    byte[] userPrivateKey = CertManager.getInstance().getPrivateKey().getEncoded();
                    String cns = certJson.optString("user_cert_cn");
                    String cts = certJson.optString("user_cert");
                    UserCertInfo certInfo = new UserCertInfo(cns, cts, userPrivateKey);
                    // The algorithm name stored with the cert is what RsaUtil.sign uses in
                    // buildRequestJson.
                    certInfo.setCertSignAlgName("SHA1WithRSA");
                    CertStore.getInstance().initStorage(SdkEntry.getContext(),
                            unionId, CommonUtils.getDeviceUuid(SdkEntry.getContext()), yktId);
                    int ret = CertStore.getInstance().saveUserCert(certInfo, unionId);
                    LogUtil.logDebug(TAG, "certInfo.getUserPrivateKey().length =" + certInfo.getUserPrivateKey().length);
                    LogUtil.logDebug(TAG, "saveUserCert ret =" + ret);
                    // Success leads straight into a blocking type 1 card cert request, passing
                    // failProcess on so a failed retry is not repeated.
                    FetchLogic.this.sendCardCert(activity, 1, failProcess);
                } else {
                    // An empty user_cert_info stores nothing and reports 100011.
                    Bundle bundle = new Bundle();
                    bundle.putString("ret_msg", "用户设备证书获取失败");
                    FetchLogic.this.sendCallback(100011, bundle);
                }
            }

            @Override
            public void onError(int code, JSONObject json) {
                super.onError(code, json);
                FetchLogic.this.dismissLoading();
                // Errors that OpenAccountManager handles are marked EUserCert so onResume sends
                // this request again. Other errors report 100011 with retmsg.
                if (json != null && OpenAccountManager.getInstance().handleErrorCode(activity, json)) {
                    requestType = TRequestType.EUserCert;
                    return;
                }
                FetchLogic.this.callbackWithMessage(100011, json == null ? "服务器数据错误" : json.optString("retmsg"));
            }
        };
        HttpEngine.getInstance(SdkEntry.getContext()).postJson(ServerUrls.deviceCertUrl, String.valueOf(request), callback);
    }

    /**
     * Repeats the last card cert request for the given activity, with the same type and
     * failProcess false.
     */
    public void resendCardCert(Activity activity) {
        this.setCurrentActivity(activity);
        this.sendCardCert(activity, lastSendType, false);
    }

    /**
     * Entry point for a fetch. It stops if checkParams rejects the params, stores them, records
     * the open id in preferences when it changed, and reloads the contract code from trust_code.
     * It loads the skey for unionId when the environment is 0 and with an empty id otherwise, then
     * runs checkAndRefresh.
     */
    public void doFetch(Activity activity, HashMap<String, Object> params, ResultCallback callback) {
        LogUtil.logDebug(TAG, "doFetch: [context, params, callback]");
        if (!this.checkParams(params, callback)) {
            return;
        }
        this.initParams(activity, params, callback);
        String old = PreferenceUtils.getString(activity, "txccm_user", "spkey_ccm_open_id", "");
        if (!TextUtils.equals(this.ccmOpenId, old)) {
            PreferenceUtils.putString(activity, "txccm_user", "spkey_ccm_open_id", this.ccmOpenId);
        }
        // Reloaded on each fetch, so buildRequestJson sends the latest saved value.
        contractCode = PreferenceUtils.getString(activity, "txccm_app", "trust_code", "");
        if (SdkEntry.getConfig().getEnvironment() == 0) {
            this.loadSkey(unionId);
        } else {
            this.loadSkey("");
        }
        this.checkAndRefresh(activity);
    }

    /**
     * Also releases OpenAccountManager, which initParams set up alongside this object.
     */
    @Override
    public void release() {
        super.release();
        OpenAccountManager.getInstance().release();
    }

    /**
     * Sends again a request left pending after OpenAccountManager handled an error. requestType is
     * reset first, so a later resume does not send it twice. Without a current activity, the
     * pending request is dropped.
     */
    public void onResume() {
        Activity activity = this.getActivity();
        if (activity != null) {
            switch (FetchLogic.this.requestType) {
                case EUserCert:
                    FetchLogic.this.requestType = TRequestType.ENone;
                    FetchLogic.this.sendUserCert(activity, false);
                    break;
                case ECardCert: {
                    FetchLogic.this.requestType = TRequestType.ENone;
                    FetchLogic.this.sendCardCert(activity, lastSendType, false);
                    break;
                }
            }
        } else {
            FetchLogic.this.requestType = TRequestType.ENone;
        }
    }
}
