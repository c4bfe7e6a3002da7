/*
 * Builds a JSON object holding a QR code's generation time and a feature string derived from the
 * code's hex under the named scheme. The single lazily created instance keeps no state.
 */
package app.crypto.cert;

import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.LogUtil;

import app.crypto.Md5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class QrFeatureHelper {
    private static final String TAG = "b";
    private static QrFeatureHelper instance;

    public static synchronized QrFeatureHelper getInstance() {
        if (instance == null) {
            instance = new QrFeatureHelper();
        }
        return instance;
    }

    /**
     * "md5" hashes codeHex, "tac" returns codeHex unchanged, and any other name gives an empty string.
     * A null signKeyAlg throws NullPointerException.
     */
    private String buildFeature(String codeHex, String signKeyAlg) {
        String feature;
        if (signKeyAlg.equals("md5")) {
            feature = Md5Util.md5(CommonUtils.hexToBytes(codeHex));
        } else if (signKeyAlg.equals("tac")) {
            feature = codeHex;
        } else {
            feature = "";
        }
        return feature;
    }


    /**
     * buildFeature runs before the try, so any exception it throws reaches the caller rather than
     * the empty-object fallback. org.json's put removes the key when given a null value, so a null
     * timeStamp leaves qrcode_gen_time out.
     */
    public JSONObject buildQrCodeJson(Long timeStamp, String codeHex, String signKeyAlg) {
        String qrcodeFeature = buildFeature(codeHex, signKeyAlg);

        try {
            JSONObject qrcodeJson = new JSONObject();
            qrcodeJson.put("qrcode_gen_time", timeStamp);
            qrcodeJson.put("qrcode_feature", qrcodeFeature);
            LogUtil.logDebug(TAG, "qrcode_feature: " + qrcodeFeature);
            return qrcodeJson;
        } catch (JSONException e) {
            LogUtil.logException(TAG, e);
            // Falls back to an empty object, never null.
            return new JSONObject();
        }
    }
}
