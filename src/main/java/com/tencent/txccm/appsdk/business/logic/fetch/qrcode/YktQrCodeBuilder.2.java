package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.tencent.txccm.appsdk.business.logic.fetch.QrCodeCallback;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.ByteUtil;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.UrlQueryBuilder;
import app.crypto.CryptoFacade;
import app.crypto.cert.QrFeatureHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Payload: cc data, pay type (3 bytes), gen time (4), MAC (4), tac (4), Base64 without line breaks
 * and prefixed with "KT". The MAC is taken over a separate 15-byte block, not over the payload.
 */
public class YktQrCodeBuilder extends BaseQrCode {
    private static final String TAG = "m";

    public static void generateYktQrCode(String cityCode, String cityName, String guid, CardCertInfo cardCertInfo, QrCodeCallback qrCodeCallback) {
        LogUtil.enqueueWrite(TAG, "genYKTQrCode() called with: cityCode = [" + cityCode + "], cityName = [" + cityName + "], guid = [" + guid + "], cci = [" + cardCertInfo + "], mGenCodeListener = [" + qrCodeCallback + "]");
        try {
            int ccPayType = cardCertInfo.getCcPayType();
            // Seconds: now plus time offset minus max deviation. For example, 1000 + 5 - 30 gives
            // 975.
            long genTime = ((System.currentTimeMillis() / 1000) + cardCertInfo.getTimeoffset()) - cardCertInfo.getMaxDeviationtime();
            // The buffer has a fixed 1024 bytes. Overflowing it throws, and the catch turns that
            // into onFailure.
            ByteBuffer allocate = ByteBuffer.allocate(1024);
            LogUtil.enqueueWrite(TAG, "decode ccData");
            byte[] ccData = ByteUtil.base64Decode(cardCertInfo.getCcData());
            if (ccData == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            allocate.put(ccData);
            LogUtil.enqueueWrite(TAG, "ccData.length = " + ccData.length);
            // Three bytes here, and these same bytes are copied into macSource at offset 8.
            byte[] payTypeBytes = ByteUtil.intToBytes(ccPayType, 3);
            allocate.put(payTypeBytes);
            // The cast keeps the low 32 bits of the seconds value.
            byte[] genTimeBytes = ByteUtil.intToBytes((int) genTime, 4);
            allocate.put(genTimeBytes);
            LogUtil.enqueueWrite(TAG, "paytype.length = " + payTypeBytes.length);
            LogUtil.enqueueWrite(TAG, "genTimebuf.length = " + genTimeBytes.length);
            LogUtil.enqueueWrite(TAG, "genTimebuf = " + ByteUtil.toHex(genTimeBytes));
            LogUtil.enqueueWrite(TAG, "byteBuffer.position() = " + allocate.position());
            // mac input: begin time (4) + gen time (4) + pay type (3) + tac (4)
            byte[] macSource = new byte[15];
            LogUtil.enqueueWrite(TAG, "begin time:" + cardCertInfo.getBeginTime());
            // Offsets are 0 begin time, 4 gen time, 8 pay type and 11 tac. Resizing any field
            // means moving the later offsets and the array size together.
            System.arraycopy(ByteUtil.intToBytes((int) cardCertInfo.getBeginTime(), 4), 0, macSource, 0, 4);
            System.arraycopy(genTimeBytes, 0, macSource, 4, 4);
            System.arraycopy(payTypeBytes, 0, macSource, 8, 3);
            // gen_time here must be the same value written into the payload, or the tac will not
            // match it.
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("cc_no", cardCertInfo.getCcNo());
            params.put("gen_time", String.valueOf(genTime));
            params.put("guid", guid);
            String buildQuery = UrlQueryBuilder.buildQuery(params, false, null);
            if (TextUtils.isEmpty(buildQuery)) {
                qrCodeCallback.onFailure(-1, "tacstr is null");
                return;
            }
            String tacSrc = buildQuery + "&key=" + cardCertInfo.getTacKey();
            LogUtil.enqueueWrite(TAG, "tacSrc" + buildQuery + "&key=***");
            byte[] sha1 = CryptoFacade.getInstance().sha1(tacSrc);
            if (sha1 == null) {
                reportError("9518107");
                qrCodeCallback.onFailure(-1, "tac 为空");
                return;
            }
            byte[] subBytes = ByteUtil.subBytes(sha1, sha1.length - 4, 4);
            LogUtil.enqueueWrite(TAG, "tacSrc = " + buildQuery + "&key=***");
            LogUtil.enqueueWrite(TAG, "tacbytes = " + ByteUtil.toHex(sha1));
            LogUtil.enqueueWrite(TAG, "tac = " + ByteUtil.toHex(subBytes));
            // The tac fills the last four bytes, indices 11 to 14.
            System.arraycopy(subBytes, 0, macSource, 11, 4);
            LogUtil.enqueueWrite(TAG, "macs = \n" + ByteUtil.toHex(macSource));
            byte[] macKeyBytes = ByteUtil.hexToBytes(cardCertInfo.getMacKey());
            if (macKeyBytes == null) {
                reportErrorWithDetail("9518111", cardCertInfo.getMacKey());
                qrCodeCallback.onFailure(-1, "gen macdata error");
                return;
            }
            LogUtil.enqueueWrite(TAG, "mackey = \n***");
            byte[] desEncrypt = CryptoFacade.getInstance().desEncrypt(macKeyBytes, macSource);
            // A null result is only reported; it falls through to the same failure as a result
            // shorter than 4 bytes.
            if (desEncrypt == null) {
                reportError("9518108");
            }
            if (desEncrypt != null && desEncrypt.length >= 4) {
                LogUtil.enqueueWrite(TAG, "macdata = \n" + ByteUtil.toHex(desEncrypt));
                // In the payload the MAC comes before the tac, the reverse of their order in
                // macSource.
                allocate.put(ByteUtil.subBytes(desEncrypt, desEncrypt.length - 4, 4));
                allocate.put(subBytes);
                LogUtil.enqueueWrite(TAG, "tac = " + ByteUtil.toHex(subBytes));
                LogUtil.enqueueWrite(TAG, "tac.length = " + subBytes.length);
                ((Buffer) allocate).flip();
                byte[] bufferToBytes = ByteUtil.bufferToBytes(allocate);
                if (bufferToBytes != null) {
                    // Flag 2 is Base64.NO_WRAP, so no line breaks appear before the "KT" prefix is
                    // added.
                    String encoded = Base64.encodeToString(bufferToBytes, 2);
                    LogUtil.enqueueWrite(TAG, "qrcode data = \n" + ByteUtil.toHex(bufferToBytes));
                    LogUtil.enqueueWrite(TAG, "data.length = " + bufferToBytes.length);
                    LogUtil.enqueueWrite(TAG, "tac");
                    LogUtil.logDebug(TAG, new Object[]{subBytes});
                    String result = "KT" + encoded;
                    LogUtil.enqueueWrite(TAG, "result : " + result);
                    LogUtil.enqueueWrite(TAG, "hexString: " + ByteUtil.toHex(bufferToBytes));
                    qrCodeCallback.onSuccess(cityCode, cityName, cardCertInfo, result, QrFeatureHelper.getInstance().buildQrCodeJson(Long.valueOf(genTime), ByteUtil.toHex(subBytes), "tac"));
                } else {
                    qrCodeCallback.onFailure(-1, "buffer to data is null");
                }
            } else {
                qrCodeCallback.onFailure(-1, "gen macdata error");
            }
        } catch (Exception e) {
            // Every exception ends in onFailure with code -1 and the exception text.
            LogUtil.logException(TAG, e, new Object[]{"genYKTQrCode: "});
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + e.toString());
        }
    }
}
