package com.tencent.txccm.appsdk.business.logic.fetch.qrcode;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.txccm.appsdk.business.logic.fetch.QrCodeCallback;
import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.ByteUtils;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.UrlQueryBuilder;
import app.crypto.CryptoFacade;
import app.crypto.cert.QrFeatureHelper;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * Des:
 * 一卡通二维码
 */
public class YktQrCodeBuilder extends BaseQrCode {


    private static final String TAG = "i";

    public static void generateQrCode(String cityCode, String cityName, String guid, CardCertInfo mCardCertInfo,
       QrCodeCallback qrCodeCallback) {
        try {
            //cardData
            byte[] cardData = null;
            LogUtil.logDebug("", "decode cardData");
            cardData = mCardCertInfo.getCardData();
            //获取支付方式
            int ccPayType = mCardCertInfo.getCcPayType();
            //二维码头
            String ccVerFixedString = mCardCertInfo.getQrcodeHead();
            //生成时间，单位：秒
            long genTimeInDate = System.currentTimeMillis() / 1000
                    + mCardCertInfo.getTimeoffset() - mCardCertInfo.getMaxDeviationtime();

            //将所有的字节转换为 ByteBuffer，最后该 buffer 是就是二维码的内容
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            //若有cardData，写入长度和内容
            if (cardData != null) {
                byte[] cardDatalen = ByteUtils.intToBytes(cardData.length, 2);
                byteBuffer.put(cardDatalen);    //carddalen长度
                byteBuffer.put(cardData);       //cardData
                LogUtil.logDebug("", "cardData.length = " + cardData.length);
            }
            //cc
            byte[] ccData = null;
            LogUtil.logDebug("", "decode ccData");
            ccData = ByteUtils.base64Decode(mCardCertInfo.getCcData());
            if (ccData == null) {
                reportError("9518106");
                qrCodeCallback.onFailure(-1, "cc base64 解码失败");
                return;
            }
            byteBuffer.put(ccData);
            LogUtil.logDebug("", "ccData.length = " + ccData.length);
            //将cc_pay_type转成2进制存入
            byte[] cc_pay_type = ByteUtils.intToBytes(ccPayType, 1);
            byteBuffer.put(cc_pay_type);
            //将生成时间存入 byteBuffer
            byte[] genTimebuf = ByteUtils.intToBytes((int) genTimeInDate, 4);
            byteBuffer.put(genTimebuf);
            LogUtil.logDebug("", "ccData.length =[" + ccData.length + "],genTimebuf =[" + ByteUtils.toHex(genTimebuf) + "]");

            //tacstr 参数，为了生成tac
            d.c.a<String, String> map = new d.c.a<String, String>();
            map.put("cc_no", mCardCertInfo.getCcNo());
            map.put("gen_time", String.valueOf(genTimeInDate));
            map.put("guid", guid);
            String requestParams = UrlQueryBuilder.buildQuery(map, false, null);
            if (TextUtils.isEmpty(requestParams)) {
                qrCodeCallback.onFailure(-1, "tacstr is null");
                return;
            }
            //tac字节保存
            byte[] tac;
            String tacStr = requestParams + "&key=" + mCardCertInfo.getTacKey();
            byte[] tacBytes = CryptoFacade.getInstance().sha1(tacStr);
            if (tacBytes == null) {
                reportError("9518107");
                qrCodeCallback.onFailure(-1, "tac 为空");
                return;
            }
            //取后四字节
            tac = ByteUtils.subBytes(tacBytes, tacBytes.length - 4, 4);
            //后四字节转字符串
            String tacString = ByteUtils.toHex(tac);
            LogUtil.logDebug("", "tacSrc =[" + requestParams + "&key=***],tacbytes = " + ByteUtils.toHex(tacBytes) + "]");
            byteBuffer.put(tac);
            LogUtil.logDebug("", "tac = " + ByteUtils.toHex(tac));
            LogUtil.logDebug("", "tac.length = " + tac.length);

            // 写入附加数据
            writeExtraData(byteBuffer, mCardCertInfo);

            LogUtil.logDebug("", "byteBuffer.position() = " + byteBuffer.position());
            //将二维码数字转转byte 数组，准备进行mac签名
            byte[] macs = new byte[byteBuffer.position()];
            if (byteBuffer.hasArray()) {
                System.arraycopy(byteBuffer.array(), 0, macs, 0, byteBuffer.position());
            } else {
                int length = byteBuffer.position();
                byteBuffer.rewind();
                byteBuffer.get(macs, 0, length);
            }
            LogUtil.logDebug("", "macs = \n" + ByteUtils.toHex(macs));
            //构造mac签名
            byte[] mackeyBytes = ByteUtils.hexToBytes(mCardCertInfo.getMacKey());
            if (mackeyBytes == null) {
                reportErrorWithDetail("9518111", mCardCertInfo.getMacKey());
                qrCodeCallback.onFailure(-1, "gen macdata error");
                return;
            }
            LogUtil.logDebug("", "mackey = ***");
            byte[] macdata = CryptoFacade.getInstance().desEncrypt(mackeyBytes, macs);
            if (macdata == null) {
                reportError("9518108");
            }
            if (macdata == null || macdata.length < 4) {
                qrCodeCallback.onFailure(-1, "gen macdata error");
                return;
            }
            LogUtil.logDebug("", "macdata = \n" + ByteUtils.toHex(macdata));
            byte[] fourMac = ByteUtils.subBytes(macdata, macdata.length - 4, 4);
            //最后四字节是mac计算后的字节
            byteBuffer.put(fourMac);
            //标记最后数据大小
            byteBuffer.flip();
            byte[] datas = ByteUtils.bufferToBytes(byteBuffer);
            int len = datas.length;
            if (len > 0) {
                // 加上二维码头后进行Base64编码
                byte[] newByteData = ByteUtils.concat(ccVerFixedString.getBytes(), datas);
                byte[] base64Datas = Base64.encode(newByteData, 2);
                LogUtil.logDebug("", "qrcode data = \n" + ByteUtils.toHex(newByteData));
                LogUtil.logDebug("", "data.length = " + newByteData.length);
                JSONObject qrCodeFeature;
                qrCodeFeature = QrFeatureHelper.getInstance().buildQrCodeJson(
                        genTimeInDate, tacString, "tac");
                qrCodeCallback.onSuccess(cityCode, cityName, mCardCertInfo, new String(base64Datas, Charset.defaultCharset()), qrCodeFeature);
            } else {
                qrCodeCallback.onFailure(-1, "buffer to data is null");
            }

        } catch (Exception e) {
            LogUtil.logException(TAG, e, "genYKTQrCode: ");
            qrCodeCallback.onFailure(-1, "gen qrcode failed ,throwable:" + e.toString());
        }
    }


}
