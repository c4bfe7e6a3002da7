/*
 * Builds a hex QR string in this order: a version, the card data, a 16-char id prefix plus the
 * card id, and start and end times in seconds since a fixed origin. Then come the card number
 * bytes, a 2-byte max amount and 32 zero bytes. An SM2 signature over a fixed 132-byte window
 * starting at byte 74 is appended last. The hex is turned into bytes, base64 encoded and returned
 * through the callback with the full hex as feature value. Any exception, including a non-numeric
 * max amount, ends in onFailure.
 */
package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.net.Uri;
import android.util.Base64;

import com.tencent.txccm.appsdk.business.logic.fetch.QrCodeCallback;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.LogUtil;
import com.tenpay.utils.SMUtils;

import app.crypto.Md5Util;
import app.crypto.cert.QrFeatureHelper;

import org.json.JSONObject;

public class FzgjQrCode extends BaseQrCode {
    private static final String TAG = "e";

    public static void generate(final String cityCode, final String cityName,
                                final String guid, final CardCertInfo cci,
                                final QrCodeCallback qrCodeCallback) {
        LogUtil.logDebug(TAG, "genFZGJQrCode() called with: cityCode = [" + cityCode + "], cityName = [" + cityName + "], guid = [" + guid + "], cci = [" + cci + "], genCodeListener = [" + qrCodeCallback + "]");

        try {
            String cc_version = "" + cci.getCc_ver();
            LogUtil.logDebug(TAG, "getCc_ver: " + cc_version);

            byte[] ccData = CommonUtils.base64Decode(cci.getCcData());
            if (ccData == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            String cc_data = cc_version + CommonUtils.bytesToHex(ccData);
            LogUtil.logDebug(TAG, "ccData: " + CommonUtils.bytesToHex(ccData));

            // The first 16 chars of an MD5 over the current millisecond time form a per-code id
            // prefix.
            String md5 = Md5Util.md5(System.currentTimeMillis() + "").substring(0, 16);

            String id = md5 + cci.getCard_id();
            LogUtil.logDebug(TAG, "ccData=[" + cc_data + "],qrCodeId=[" + id + "]");

            String resultString = cc_data + id;

            // 以 2017-01-01 00:00 (UTC+8) 为起点的秒数
            long startTimeSeconds = System.currentTimeMillis() / 1000 - 1483200000L + cci.getTimeoffset() - cci.getMaxDeviationtime();
            String startTimeMid = Long.toHexString(startTimeSeconds);
            // The start time is zero-padded to 8 hex chars (4 bytes).
            String genTimeString = CommonUtils.padWithZeros(startTimeMid, 8, true);

            LogUtil.logDebug(TAG, "genTimeString: " + genTimeString);
            resultString += genTimeString;

            // Validity defaults to 200 seconds when the cert gives zero or less, and the end time
            // is start plus that. Example: a start of 0x05000000 with the default gives
            // 0x050000C8.
            int coolTime = 200;
            int qrcode_valid_time;
            if ((qrcode_valid_time = cci.getQrcode_valid_time()) > 0) {
                coolTime = qrcode_valid_time;
            }
            LogUtil.logDebug(TAG, "qrcode_valid_time:" + qrcode_valid_time);
            String endTimeString = Long.toHexString(startTimeSeconds + coolTime);
            endTimeString = CommonUtils.padWithZeros(endTimeString, 8, true);
            LogUtil.logDebug(TAG, "endTimeString: " + endTimeString);
            resultString += endTimeString;

            // The card id may come as hex or as base64; hex is tried first and base64 is the
            // fallback.
            byte[] cardId = CommonUtils.hexToBytes(cci.getYkt_card_id());
            if (cardId == null) {
                cardId = CommonUtils.base64Decode(cci.getYkt_card_id());
            }
            if (cardId != null) {
                LogUtil.logDebug(TAG, "getYkt_card_id size :" + cardId.length);
            }
            resultString += CommonUtils.bytesToHex(cardId);
            LogUtil.logDebug(TAG, "qrcodeHex：" + resultString);

            // Integer.valueOf throws on a missing or non-numeric amount, which ends in onFailure.
            // Example: 5000 is 0x1388 and is written as "1388".
            Integer max_money = Integer.valueOf(cci.getCc_max_amount());
            String maxAmount = CommonUtils.padWithZeros(Integer.toHexString(max_money), 4, true);
            LogUtil.logDebug(TAG, "maxAmount：" + maxAmount);
            resultString += maxAmount;

            // These 64 '0' chars become 32 zero bytes once hex-decoded.
            String TotalAmount = String.format("%064d", 0);//64个长度
            resultString += TotalAmount;

            LogUtil.logDebug(TAG, "qrcodeHex：" + resultString);

            // get sign data
            String macKey = Uri.decode(cci.getMacKey());
            JSONObject jsonObject = CommonUtils.parseJson(macKey);
            String prikey = jsonObject.optString("prikey");
            String pubkey = jsonObject.optString("pubkey");


            pubkey = BaseQrCode.toUncompressedPubKey(pubkey);

            // The signed window is bytes 74 through 205 of the unsigned data. It relies on every
            // field before it having its expected length, and a shorter string throws here.
            String source = resultString.substring(74 * 2, (74 + 132) * 2);
            LogUtil.logDebug(TAG, "qrcodeHex = \n" + resultString);
            LogUtil.logDebug(TAG, "source = \n" + source);

            byte[] userId = "1234567812345678".getBytes();
            byte[] signBytes = SMUtils.getInstance().SM2Sign(getSm2Handler(), CommonUtils.hexToBytes(source), userId, pubkey, prikey);
            // The signature is reshaped to 128 hex chars r||s before it is appended.
            String sign = extractPointsHex(CommonUtils.toHexString(signBytes));
            LogUtil.logDebug(TAG, "formatSing :" + sign);

            // 生成二维码

            resultString += sign;
            byte[] resultHex = CommonUtils.hexToBytes(resultString);
            LogUtil.logDebug(TAG, "result：" + resultString);
            LogUtil.logDebug(TAG, "result" + resultHex.length);

            String content = Base64.encodeToString(resultHex, Base64.NO_WRAP);
            LogUtil.logDebug(TAG, "content :" + content);
            // The origin offset is added back, so the features carry plain epoch seconds.
            JSONObject qrFeatures = QrFeatureHelper.getInstance().buildQrCodeJson(startTimeSeconds + 1483200000L,
                    resultString, "md5");


            qrCodeCallback.onSuccess(cityCode, cityName, cci, content, qrFeatures);
        } catch (Exception ex) {
            LogUtil.logException(TAG, ex, "genYKTQrCode: ");
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + ex.toString());
        }

    }
}
