/*
 * Packs a header, a 2-byte length, card data, the local clock, the generation time, the pay type
 * and a zero byte into a buffer. It then SM2-signs a subset of that data picked out by fixed
 * offsets and appends the 64-byte r||s signature. The result goes to the callback base64 encoded,
 * with the full hex as the feature value under "md5". The offset arithmetic assumes the card data
 * has a particular internal layout; if it doesn't, a substring call throws and the catch reports
 * failure.
 */
package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.net.Uri;

import com.tencent.txccm.appsdk.business.logic.fetch.QrCodeCallback;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.LogUtil;
import com.tenpay.utils.SMUtils;

import app.crypto.cert.QrFeatureHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * 二维码生成逻辑
 */
public class CqymtQrCode extends BaseQrCode {
    private static final String TAG = "c";


    public static void generate(final String cityCode, final String cityName,
                                final String guid, final CardCertInfo cci,
                                final QrCodeCallback qrCodeCallback) {
        LogUtil.logDebug(TAG, "CQYMT QRCode() called with: cityCode = [" + cityCode + "], cityName = [" + cityName + "], guid = [" + guid + "], cci = [" + cci + "], mGenCodeListener = [" + qrCodeCallback + "]");

        try {
            // The same corrected generation time, in seconds, that the other generators use.
            long timestamp = System.currentTimeMillis() / 1000 + cci.getTimeoffset() - cci.getMaxDeviationtime();

            ByteBuffer qrbuffer = ByteBuffer.allocate(1024);


            LogUtil.logDebug("", "decode ccData");
            byte[] ccData = CommonUtils.base64Decode(cci.getCcData());
            if (ccData == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            LogUtil.logDebug("", "ccData.length = " + ccData.length);

            // 末尾的 64 为 SM2 签名的字节数
            int totalLen = ccData.length + 4 + 4 + 4 + 1 + 0 + 1 + 0 + 64;
            // The head is not checked; if hexToBytes yields null, the put throws and the code ends
            // in onFailure.
            byte[] qrcodeHead = CommonUtils.hexToBytes(cci.getQrcodeHead());
            qrbuffer.put(qrcodeHead);
            LogUtil.logDebug(TAG, "version : " + qrcodeHead.length);
            int totalLen4Qrcode = totalLen - 4;                 //total length for qrcode
            byte[] dataBuf = CommonUtils.intToBytes(totalLen4Qrcode, 2);
            qrbuffer.put(dataBuf);
            qrbuffer.put(ccData);
            // This 4-byte field holds the local millisecond clock truncated to int, which is
            // separate from the corrected seconds written next.
            dataBuf = CommonUtils.intToBytes((int) System.currentTimeMillis(), 4);
            qrbuffer.put(dataBuf);
            byte[] genTimebuf = CommonUtils.intToBytes((int) timestamp, 4);
            qrbuffer.put(genTimebuf);
            LogUtil.logDebug("", "genTimebuf.length = " + genTimebuf.length);
            LogUtil.logDebug("", "genTimebuf = " + CommonUtils.toHexString(genTimebuf));
            byte[] payTypeBuf = CommonUtils.intToBytes(cci.getCcPayType(), 1);
            qrbuffer.put(payTypeBuf);
            LogUtil.logDebug("", "paytype.length = " + payTypeBuf.length);

            dataBuf = CommonUtils.intToBytes(0, 1);
            qrbuffer.put(dataBuf);

            String mackey = Uri.decode(cci.getMacKey());
            LogUtil.logDebug("", "paytype.length =[" + payTypeBuf.length + "]," +
                    "genTimebuf.length =[" + genTimebuf.length + "]," +
                    "genTimebuf =[" + CommonUtils.toHexString(genTimebuf) + "]," +
                    "ccData.length = " + ccData.length + "],version=[" + qrcodeHead.length + "]," +
                    "macKey: ***]");
            JSONObject oMacKey = CommonUtils.parseJson(mackey);
            String prikey = oMacKey.optString("prikey");
            String pubkey = oMacKey.optString("pubkey");

            pubkey = BaseQrCode.toUncompressedPubKey(pubkey);

            // Copies out what was written. The buffer is not used again afterwards.
            byte[] data = new byte[qrbuffer.position()];
            if (qrbuffer.hasArray()) {
                System.arraycopy(qrbuffer.array(), 0, data, 0, qrbuffer.position());
            } else {
                int position = qrbuffer.position();
                ((Buffer) qrbuffer).rewind();
                qrbuffer.get(data, 0, position);
            }
            String hex = CommonUtils.toHexString(data);
            LogUtil.logDebug(TAG, "source = \n" + hex);
            LogUtil.logDebug(TAG, "source len:" + hex.length());

            // 待签名数据：前 4 字节 + 中间 64 字节 + 尾部数据
            String headHex = hex.substring(0, 4);
            String lenHex = hex.substring(4, 8);
            // Byte 13 of the buffer holds a length n, and the 64-byte segment starts n + 1 + 8
            // bytes past it. Example: n = 0x10 gives segmentOffset 13 + 17 + 8 = 38, so hex chars
            // 76 to 204 are taken.
            int segmentOffset = 13 + (Integer.parseInt(hex.substring(26, 28), 16) + 1) + 8;
            int segmentStart = segmentOffset * 2;
            String segmentHex = hex.substring(segmentStart, segmentStart + 128);
            // The tail starts m + 1 + 33 + 2 + 4 bytes after segmentOffset + 76, where m is the
            // length byte found there, and it runs to the end of the data. With segmentOffset 38
            // and m = 0, it starts at byte 114 + 40 = 154.
            int tailOffset = segmentOffset + 76;
            int tailStart = tailOffset * 2;
            String signDataHex = headHex + lenHex + segmentHex
                    + hex.substring((tailOffset + (Integer.parseInt(hex.substring(tailStart, tailStart + 2), 16) + 1 + 33 + 2 + 4)) * 2);
            LogUtil.logDebug(TAG, "signDataHex=" + signDataHex);

            LogUtil.logDebug(TAG, "sm2Handler[" + getSm2Handler() + "],pubkey[" + pubkey + "],prikey[***],userId[1234567812345678]");
            // Signs with the shared context, the fixed user-ID bytes and the 04-prefixed key.
            byte[] signBytes = SMUtils.getInstance().SM2Sign(getSm2Handler(), CommonUtils.hexToBytes(signDataHex), "1234567812345678".getBytes(), pubkey, prikey);
            LogUtil.logDebug(TAG, "sign:" + (signBytes == null ? "null" : signBytes.length));
            String signHex = CommonUtils.toHexString(signBytes);
            String sign = BaseQrCode.extractPointsHex(signHex);
            // The signature is appended to the full unsigned hex, not to the signed subset.
            hex += sign;
            String result = CommonUtils.hexToBase64(hex);

            LogUtil.logDebug(TAG, "hex=[" + hex + "],hexlen=[" + hex.length() + "],result=[" + result + "],resultlen=[" + result.length() + "]");


            // The feature value is the full hex of the code, with method "md5".
            JSONObject qrFeatures = QrFeatureHelper.getInstance().buildQrCodeJson(timestamp, hex, "md5");
            qrCodeCallback.onSuccess(cityCode, cityName, cci, result, qrFeatures);
        } catch (Exception ex) {
            LogUtil.logException(TAG, ex, "genYKTQrCode: ");
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + ex.toString());
        }
    }
}
