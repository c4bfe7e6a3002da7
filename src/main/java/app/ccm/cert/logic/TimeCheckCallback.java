/*
 * Handles the time server's reply by storing the client receive time and the server's two
 * timestamps, deriving the offset and writing it in whole seconds into the stored card
 * certificate. While the QR code would still be shown, it schedules another request after the
 * server's poll interval. Each path that schedules no retry clears TimeCheck.requesting.
 */
package app.ccm.cert.logic;

import android.content.Context;

import app.ccm.cert.CertStore;
import net.melsatia.ReportingCallback;

import com.tencent.txccm.appsdk.business.model.CardCertInfo;
import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.PreferenceUtils;

import org.json.JSONObject;

final class TimeCheckCallback extends ReportingCallback {
    final Context context;
    final Long time1;
    final String uin;
    final String yktId;
    final String extra;

    TimeCheckCallback(String url, Context context, Long time1, String uin, String yktId, String extra) {
        super(url);
        this.context = context;
        this.time1 = time1;
        this.uin = uin;
        this.yktId = yktId;
        this.extra = extra;
    }

    @Override
    public void onSuccess(final int code, final JSONObject serverReceiveData) {
        LogUtil.logDebug(TimeCheck.TAG, "sendTimeCheckRequest onBLCallbackSuccess data=" + serverReceiveData.toString());
        try {

            final long time4L = System.currentTimeMillis();
            PreferenceUtils.putLong(context, "spct_time_check", "spkey_client_last_recv_time", time4L);
            final String time2 = serverReceiveData.optString("time2");
            final String delay = serverReceiveData.optString("poll");
            final String time3 = serverReceiveData.optString("time3");
            // A missing or non-numeric time2, time3 or poll throws, and the catch ends polling.
            final long time2L = Long.parseLong(time2);
            final long time3L = Long.parseLong(time3);
            PreferenceUtils.putLong(context, "spct_time_check", "spkey_server_last_recv_time", time2L);
            PreferenceUtils.putLong(context, "spct_time_check", "spkey_server_last_send_time", time3L);
            int delayS = Integer.parseInt(delay);
            // A zero or negative poll becomes 5 seconds; poll "3" gives 3000 ms.
            delayS = delayS <= 0 ? 5 : delayS;
            final int delayMillis = delayS * 1000;
            // Example: time1 1000, time2 1600, time3 1700, time4 1300 gives (600 + 400) / 2 = 500,
            // server 500 ms ahead.
            final long offset = ((time2L - time1) + (time3L - time4L)) / 2;
            PreferenceUtils.putLong(context, "spct_time_check", "spkey_time_check_last_offset", offset);
            CertStore.getInstance().initStorage(context, uin, CommonUtils.getDeviceUuid(context), yktId);
            final CardCertInfo cardInfo = CertStore.getInstance().getCardCert(uin, yktId);
            if (cardInfo != null) {
                // Truncates toward zero: -1500 ms becomes -1; the certificate is rewritten only
                // when this changes.
                int offsetSecond = (int) (offset / 1000);
                LogUtil.logDebug(TimeCheck.TAG, "sendTimeCheckRequest offset =" + offset);
                LogUtil.logDebug(TimeCheck.TAG, "sendTimeCheckRequest offsetSecond =" + offsetSecond);
                LogUtil.logDebug(TimeCheck.TAG, "time1L =" + String.valueOf(time1));
                if (cardInfo.getTimeoffset() != offsetSecond) {
                    cardInfo.setTimeoffset(offsetSecond);
                    CertStore.getInstance().saveCardCert(cardInfo, uin, yktId);
                }
                int showTime = cardInfo.getQrcodeShowTime();
                showTime = showTime == 0 ? 60 : showTime;
                // With showTime 60, polling stops once the last requestTimeCheck is over 60 s old.
                if (System.currentTimeMillis() - TimeCheck.lastRequestTime > showTime * 1000L) {
                    TimeCheck.requesting = false;
                    return;
                }
               // requesting stays true during the wait, so requestTimeCheck cannot start a second
               // chain.
               new Thread(new TimeCheckDelayTask(this, delayMillis)).start();
                return;
            }
        }catch (Exception e) {
            LogUtil.logException(TimeCheck.TAG, e, "sendTimeCheckRequest ");
        }
        // Reached when no certificate exists or parsing failed.
        TimeCheck.requesting = false;
    }

    @Override
    public void onError(int code, JSONObject data) {
        LogUtil.logDebug(TimeCheck.TAG, "sendTimeCheckRequest onBLCallbackFailure data=" + data);
        TimeCheck.requesting = false;
    }

}
