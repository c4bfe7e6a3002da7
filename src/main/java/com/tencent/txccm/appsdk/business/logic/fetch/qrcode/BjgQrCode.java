/*
 * Builds a signed QR payload: the decoded card data as hex, then a hex timestamp, then a 0x15
 * marker and a 64-byte SM2 signature over the first two parts. The signing keys come from JSON in
 * the URL-decoded mac key. The result is delivered base64 encoded through the callback, with
 * features keyed by the last four signature bytes. Every failure, including any exception, ends in
 * onFailure with code -1.
 */
package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.net.Uri;

import com.tencent.txccm.appsdk.business.logic.fetch.QrCodeCallback;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.LogUtil;
import com.tenpay.utils.SMUtils;

import app.crypto.cert.QrFeatureHelper;

import org.json.JSONObject;

/**
 * 二维码生成逻辑
 */
public class BjgQrCode extends BaseQrCode {
    private static final String TAG = "a";

    public static void generate(final String cityCode, final String cityName,
                                final String guid, final CardCertInfo cci,
                                final QrCodeCallback qrCodeCallback) {
        LogUtil.logDebug(TAG, "genBJGJQrCode() called with: cityCode = [" + cityCode + "], cityName = [" + cityName + "], guid = [" + guid + "], cci = [" + cci + "], mGenCodeListener = [" + qrCodeCallback + "]");

        try {
            /*
             * 内容 = 卡片数据 | 时间戳 | 15 + SM2签名
             */

            LogUtil.logDebug("", "decode ccData");


            byte[] ccBytes = CommonUtils.base64Decode(cci.getCcData());
            if (ccBytes == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            String barCode = CommonUtils.bytesToHex(ccBytes);
            LogUtil.logDebug(TAG, "barCode : " + barCode);

            String macKeyDec = Uri.decode(cci.getMacKey());
            LogUtil.logDebug(TAG, "macKey:***");


            // Here the mac key holds URL-encoded JSON with prikey and pubkey, whereas CommonQrCode
            // reads the same field as raw hex.
            JSONObject jsonObject = CommonUtils.parseJson(macKeyDec);
            int maxDeviationtime = cci.getMaxDeviationtime();
            long timeoffset = cci.getTimeoffset();


            /*
            当前时间(秒)加上后台的时间偏差，再减去最大偏差时间，得到二维码的生成时间。
            */
            long timestamp = System.currentTimeMillis() / 1000 + timeoffset - maxDeviationtime;
            String timesHex = Long.toHexString(timestamp);
            timesHex = CommonUtils.padWithZeros(timesHex, 4, true);

            String source = barCode + timesHex;
            String prikey = jsonObject.optString("prikey");
            String pubkey = jsonObject.optString("pubkey");


            pubkey = toUncompressedPubKey(pubkey);

            LogUtil.logDebug(TAG, "source=" + source);
            LogUtil.logDebug(TAG, "sm2Handler[" + getSm2Handler() + "],pubkey[" + pubkey + "],prikey[***]");
            // Signs the raw source bytes with the shared SM2 context and the fixed user-ID bytes;
            // the public key must already be in its 04-prefixed form.
            byte[] signBuf = SMUtils.getInstance()
                    .SM2Sign(getSm2Handler(), CommonUtils.hexToBytes(source), "1234567812345678".getBytes(), pubkey, prikey);
            String sign = CommonUtils.toHexString(signBuf);
            // Reshapes the signature into 128 hex chars r||s, so the appended part always has a
            // fixed length.
            sign = BaseQrCode.extractPointsHex(sign);
            String tagSign = "15" + sign;
            // The tac is the last 8 hex chars (4 bytes) of the signature, which is the tail of s,
            // and it becomes the code's feature value.
            String tac = tagSign.substring(tagSign.length() - 8);
            LogUtil.logDebug(TAG, "tac: " + tac);

            LogUtil.logDebug(TAG, "sign: " + sign);
            LogUtil.logDebug(TAG, "sign length:" + sign.length());

            String hex = source + tagSign;
            LogUtil.logDebug(TAG, "tac=[" + tac + "],sign=[" + sign + "],sign length=" + sign.length() + "],content=[" + hex + "]");

            JSONObject qrFeatures = QrFeatureHelper.getInstance()
                    .buildQrCodeJson(timestamp, tac, "tac");
            // The hex content is converted to base64 for the QR string and passed on together with
            // the caller's city and cert info.
            qrCodeCallback.onSuccess(cityCode, cityName, cci, CommonUtils.hexToBase64(hex), qrFeatures);
        } catch (Exception ex) {
            LogUtil.logException(TAG, ex, "genBJGJQrCode: ");
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + ex.toString());
        }
    }
}
