/*
 * Builds a signed QR code string from a card certificate. The base64 cc data becomes hex, and two
 * time fields are appended to it: part of the current time in hex, then a fixed zero run, then a
 * generation time shifted by the certificate's offsets. The mac key is URL-decoded and parsed as
 * JSON, and its key pair signs that hex with SM2, using the card id as user id. The MD5 hex of the
 * final text goes to the callback with a feature JSON. Failures, including any exception, reach
 * onFailure with code -1.
 */
package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.txccm.appsdk.business.logic.fetch.QrCodeCallback;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.LogUtil;
import com.tenpay.utils.SMUtils;
import app.ccm.cert.ErrorReportEvent;
import app.crypto.cert.QrFeatureHelper;

import java.util.Date;

import org.json.JSONObject;

public class CommonQrCodeBuilder extends BaseQrCode {

    private static final String TAG = "l";

    public static void generateCommonQrCode(String cityCode, String cityName, String guid, CardCertInfo cardCertInfo, QrCodeCallback qrCodeCallback) {
        LogUtil.logDebug(TAG, "genCommonQrCode() called with: cityCode = [" + cityCode + "], cityName = [" + cityName + "], guid = [" + guid + "], cci = [" + cardCertInfo + "], genCodeListener = [" + qrCodeCallback + "]");
        try {
            LogUtil.logDebug("", "decode ccData");
            // A null decode result stops generation before any time or signing work is done.
            byte[] ccBytes = CommonUtils.base64Decode(cardCertInfo.getCcData());
            if (ccBytes == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            String barcode = CommonUtils.bytesToHex(ccBytes);
            LogUtil.logDebug(TAG, "barcode: " + barcode);
            // Current epoch seconds as lowercase hex; for example, 1700000000 s gives "6553f100".
            String nowHex = Long.toHexString(System.currentTimeMillis() / 1000);
            // Two fallbacks apply only to empty hex text: first a Date-based reading, then an
            // error event and a hex string of the time cut to an int.
            if (TextUtils.isEmpty(nowHex)) {
                nowHex = Long.toHexString(new Date().getTime() / 1000);
                if (TextUtils.isEmpty(nowHex)) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(ErrorReportEvent.create("ccm_app_qrcode_service", "1048350001", "time:" + (System.currentTimeMillis() / 1000), "nowTime:" + nowHex));
                    nowHex = Integer.toHexString((int) (System.currentTimeMillis() / 1000));
                }
            }
            // Padded to width 4 and upper-cased, so "6553f100" becomes "6553F100".
            String lowTimestamp = CommonUtils.padWithZeros(nowHex, 4, true).toUpperCase();
            LogUtil.logDebug(TAG, "lowTimestamp: " + lowTimestamp);
            // These are diagnostics only, and generation goes on even when the check fails.
            if (TextUtils.isEmpty(lowTimestamp) || lowTimestamp.length() < 4) {
                LogUtil.logDebug(TAG, "currentTimeMiles: " + System.currentTimeMillis());
                LogUtil.logDebug(TAG, "nowTime: " + nowHex);
                LogUtil.uploadLog();
            }
            // Keeps the characters from index 4 on, so "6553F100" contributes "F100" before the
            // zero run.
            String hexString = barcode + lowTimestamp.substring(4) + "000000000000";
            // This is read from the clock again, separately from nowHex above, so the two times
            // can differ by a second.
            long genTime = ((System.currentTimeMillis() / 1000) + cardCertInfo.getTimeoffset()) - cardCertInfo.getMaxDeviationtime();
            // For example, now 1700000000, offset 5 and max deviation 30 give genTime 1699999975.
            LogUtil.logDebug(TAG, "genTime: " + genTime);
            String genTimeHex = CommonUtils.padWithZeros(Long.toHexString(genTime), 4, true).toUpperCase();
            LogUtil.logDebug(TAG, "genTimeHex: " + genTimeHex);
            hexString = hexString + genTimeHex;
            LogUtil.logDebug(TAG, "source: " + hexString);
            // Here the mac key is URL-encoded JSON holding "prikey" and "pubkey", unlike the raw
            // hex key used by the other builder.
            String macKey = Uri.decode(cardCertInfo.getMacKey());
            LogUtil.logDebug(TAG, "macKey: ***");
            JSONObject macKeyJson = CommonUtils.parseJson(macKey);
            String yktCardId = cardCertInfo.getYkt_card_id();
            String priKey = macKeyJson.optString("prikey");
            // The stored public key is converted to uncompressed form before it is passed to the
            // signer.
            String pubKey = BaseQrCode.toUncompressedPubKey(macKeyJson.optString("pubkey"));
            LogUtil.logDebug(TAG, "source=" + hexString);
            LogUtil.logDebug(TAG, "sm2Handler[" + BaseQrCode.getSm2Handler() + "],pubkey[" + pubKey + "],prikey[***],userId[" + yktCardId + "]");
            // The signed message is the raw bytes of the hex source, not its text, and the card id
            // bytes act as the SM2 user id.
            byte[] signBytes = SMUtils.getInstance().SM2Sign(BaseQrCode.getSm2Handler(), CommonUtils.hexToBytes(hexString), yktCardId.getBytes(), pubKey, priKey);
            LogUtil.logDebug(TAG, "sign:" + (signBytes == null ? "null" : Integer.valueOf(signBytes.length)));
            String signHex = CommonUtils.bytesToHex(signBytes);
            String pointsHex = BaseQrCode.extractPointsHex(signHex);
            // The final payload is the source hex, the literal "15", then the points hex taken
            // from the signature.
            String hex = hexString + "15" + pointsHex;
            LogUtil.logDebug(TAG, "hex=[" + hex + "],hexlen=[" + hex.length() + "]");
            // MD5 is taken over the characters of the hex text, not the decoded bytes; the feature
            // JSON carries genTime and the full hex.
            String result = CommonUtils.md5Hex(hex.getBytes());
            LogUtil.logDebug(TAG, "result=[" + result + "],resultlen=[" + result.length() + "]");
            qrCodeCallback.onSuccess(cityCode, cityName, cardCertInfo, result, QrFeatureHelper.getInstance().buildQrCodeJson(genTime, hex, "md5"));
        } catch (Exception e) {
            LogUtil.logException(TAG, e, "genYKTQrCode: ");
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + e.toString());
        }
    }
}
