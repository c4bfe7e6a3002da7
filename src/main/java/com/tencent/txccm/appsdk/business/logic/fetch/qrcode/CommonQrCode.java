/*
 * Assembles a binary QR payload in a 1024-byte buffer. The order is: card data, a pay-type byte, a
 * 4-byte generation time, a 4-byte truncated SHA-1 tac, 4 zero bytes, and a 4-byte DES MAC over
 * everything before it. The result is base64 encoded and prefixed with "TX" before going to the
 * callback. Each step that can yield null reports a code, calls onFailure and returns; the tac
 * tail also becomes the feature value.
 */
package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.tencent.txccm.appsdk.business.logic.fetch.QrCodeCallback;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.UrlQueryBuilder;

import app.crypto.CryptoFacade;
import app.crypto.cert.QrFeatureHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class CommonQrCode extends BaseQrCode {

    private static final String TAG = "d";

    /* 通用方式二维码接入 */
    public static void generate(final String cityCode, final String cityName,
                                final String guid, final CardCertInfo cci,
                                final QrCodeCallback qrCodeCallback) {
        LogUtil.logDebug(TAG, "genCommonQrCode() called with: cityCode = [" + cityCode + "], cityName = [" + cityName + "], guid = [" + guid + "], cci = [" + cci + "], mGenCodeListener = [" + qrCodeCallback + "]");

        try {
            int ccpaytype = cci.getCcPayType();
            // Epoch seconds, corrected by the server offset and shifted back by the allowed
            // deviation. The same value goes into the buffer and into the tac string.
            long timestamp = System.currentTimeMillis() / 1000 + cci.getTimeoffset() - cci.getMaxDeviationtime();
            // Fixed capacity: card data longer than 1007 bytes leaves no room for the 17 bytes
            // that follow, so a put throws and the catch calls onFailure.
            ByteBuffer qrbuffer = ByteBuffer.allocate(1024);


            LogUtil.logDebug("", "decode ccData");
            byte[] ccData = CommonUtils.base64Decode(cci.getCcData());
            if (ccData == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            qrbuffer.put(ccData);
            LogUtil.logDebug("", "ccData.length = " + ccData.length);

            byte[] payTypeBuf = CommonUtils.intToBytes(ccpaytype, 1);
            qrbuffer.put(payTypeBuf);


            // The time is truncated to int before it is packed into 4 bytes.
            byte[] genTimebuf = CommonUtils.intToBytes((int) timestamp, 4);
            qrbuffer.put(genTimebuf);
            LogUtil.logDebug("", "paytype.length = " + payTypeBuf.length);
            LogUtil.logDebug("", "genTimebuf.length = " + genTimebuf.length);
            LogUtil.logDebug("", "genTimebuf = " + CommonUtils.toHexString(genTimebuf));

            // The tac is a SHA-1 over a query string of card number, generation time and guid,
            // with the tac key appended as "&key="; only the last 4 bytes are kept.
            ArrayMap<String, String> tacMap = new ArrayMap<>();
            tacMap.put("cc_no", cci.getCcNo());
            tacMap.put("gen_time", String.valueOf(timestamp));
            tacMap.put("guid", guid);
            String tacstr = UrlQueryBuilder.buildQuery(tacMap, false, null);

            if (TextUtils.isEmpty(tacstr)) {
                qrCodeCallback.onFailure(-1, "tacstr is null");
                return;
            }
            String tacSrc = tacstr + "&key=" + cci.getTacKey();
            byte[] tacbytes = CryptoFacade.getInstance().sha1(tacSrc);
            if (tacbytes == null) {
                reportError("9518107");
                qrCodeCallback.onFailure(-1, "tac 为空");
                return;
            }
            byte[] tacTail = CommonUtils.subBytes(tacbytes, tacbytes.length - 4, 4);
            String tac = CommonUtils.toHexString(tacTail);
            qrbuffer.put(tacTail);
            LogUtil.logDebug("", "tacSrc =[" + tacstr + "&key=***]," +
                    "tacbytes = " + CommonUtils.toHexString(tacbytes) + "]," +
                    "tac =[" + tac + "]");


            // Four zero bytes fill this field, and they are covered by the MAC.
            byte[] randbuf = CommonUtils.intToBytes(0, 4);
            qrbuffer.put(randbuf);
            LogUtil.logDebug("", "byteBuffer.position() = " + qrbuffer.position());
            // Copies the bytes written so far so the MAC can be computed over them. The buffer
            // ends at the same position, so the MAC is appended right after them. The rewind
            // branch covers buffers without an accessible array; its get moves the position back
            // to the copied length.
            byte[] macs = new byte[qrbuffer.position()];
            if (qrbuffer.hasArray()) {
                System.arraycopy(qrbuffer.array(), 0, macs, 0, qrbuffer.position());
            } else {
                int position = qrbuffer.position();
                ((Buffer) qrbuffer).rewind();
                qrbuffer.get(macs, 0, position);
            }
            LogUtil.logDebug("", "macs =" + CommonUtils.toHexString(macs));

            // Unlike the SM2 generators, this generator reads the mac key as plain hex.
            byte[] mackey = CommonUtils.hexToBytes(cci.getMacKey());
            if (mackey == null) {
                reportError("9518111");
                qrCodeCallback.onFailure(-1, "gen macdata error");
                return;
            }


            LogUtil.logDebug("", "mackey =***");
            byte[] macdata = CryptoFacade.getInstance().desMac(mackey, macs);
            if (macdata == null) {
                reportError("9518108");
            }
            // A non-null MAC shorter than 4 bytes fails without an error report; only a null MAC
            // is reported.
            if (macdata == null || macdata.length < 4) {
                qrCodeCallback.onFailure(-1, "gen macdata error");
                return;
            }
            LogUtil.logDebug("", "macdata =" + CommonUtils.toHexString(macdata));

            // Only the last 4 MAC bytes go into the payload.
            macdata = CommonUtils.subBytes(macdata, macdata.length - 4, 4);
            qrbuffer.put(macdata);

            ((Buffer) qrbuffer).flip();
            // The flip before this sets the limit to the written length, so the conversion reads
            // exactly the payload bytes.
            byte[] qrCodeData = CommonUtils.toByteArray(qrbuffer);
            if (qrCodeData != null) {
                byte[] base64bytes = Base64.encode(qrCodeData, Base64.NO_WRAP);

                LogUtil.logDebug("", "qrcode data=[" + CommonUtils.toHexString(qrCodeData) + "]," +
                        "data.length =[" + qrCodeData.length + "]");
                // The final string is "TX" followed by the base64 text; base64 output is ASCII, so
                // the default charset decodes it unchanged.
                byte[] finalbuf = CommonUtils.concatBytes("TX".getBytes(), base64bytes);
                final JSONObject qrFeatures = QrFeatureHelper.getInstance().buildQrCodeJson(timestamp, tac, "tac");
                qrCodeCallback.onSuccess(cityCode, cityName, cci, new String(finalbuf, Charset.defaultCharset()), qrFeatures);
            } else {
                qrCodeCallback.onFailure(-1, "buffer to data is null");
            }

        } catch (Exception ex) {
            LogUtil.logException(TAG, ex, "genYKTQrCode: ");
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + ex.toString());
        }
    }

}
