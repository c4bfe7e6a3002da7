/*
 * Estimates the offset between the device clock and a server clock. requestTimeCheck records when
 * it was called and starts a request unless one is in flight; sendRequest saves the send time and
 * posts a body built from the stored timings, with a TimeCheckCallback to handle the reply.
 * Timings live in the "spct_time_check" preferences, so each request reports the previous round.
 */
package app.ccm.cert.logic;

import android.content.Context;

import app.config.SdkEntry;
import app.ccm.cert.ServerUrls;

import com.tencent.txccm.base.utils.HttpEngine;
import com.tencent.txccm.base.utils.PreferenceUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class TimeCheck extends BaseLogic {

    static final String TAG = "c";

    /**
     * Returns "req_data=", the URL-encoded JSON, then extra as given; if anything throws, only
     * "req_data=" and extra remain.
     */
    private static String buildRequestData(Context context, String extra) {
        StringBuilder sb = new StringBuilder();
        sb.append("req_data=");
        JSONObject req = new JSONObject();
        try {
            req.putOpt("card_id", PreferenceUtils.getString(context, "txccm_user", "spkey_ccm_open_id", ""));
            req.putOpt("timestamp", String.valueOf(System.currentTimeMillis()));
            long clientReqTime = PreferenceUtils.getLong(context, "spct_time_check", "spkey_client_last_req_time", 0L);
            long serverRecvTime = PreferenceUtils.getLong(context, "spct_time_check", "spkey_server_last_recv_time", 0L);
            long serverSendTime = PreferenceUtils.getLong(context, "spct_time_check", "spkey_server_last_send_time", 0L);
            long clientRecvTime = PreferenceUtils.getLong(context, "spct_time_check", "spkey_client_last_recv_time", 0L);
            long lastOffset = PreferenceUtils.getLong(context, "spct_time_check", "spkey_time_check_last_offset", 0L);
            // The previous round is sent only when the last server receive, server send and client
            // receive times are all set.
            if (serverRecvTime > 0 && serverSendTime > 0 && clientRecvTime > 0) {
                req.putOpt("time_record", clientReqTime + "|" + serverRecvTime + "|" + serverSendTime + "|" + clientRecvTime + "|" + lastOffset);
            }
            sb.append(URLEncoder.encode(req.toString(), "utf-8"));
        } catch (Exception unused) {
        }
        sb.append(extra);
        return sb.toString();
    }

    /**
     * 获取上次调用接口标识
     */
    static boolean requesting = false;
    /**
     * Time of the latest requestTimeCheck call; the callback keeps polling only while this is
     * recent.
     */
    static long lastRequestTime = 0;

    public static void requestTimeCheck(Context context, String extra, String uin, String yktId) {
        lastRequestTime = System.currentTimeMillis();
        // During a running chain a call only refreshes lastRequestTime, extending that chain.
        if (!requesting) {
            TimeCheck.sendRequest(context, extra, uin, yktId);
        }
    }

    static void sendRequest(Context context, String extra, final String uin, final String yktId) {
        requesting = true;
        Long time1 = System.currentTimeMillis();
        // Saved before posting so the next time_record carries this send time.
        PreferenceUtils.putLong(context, "spct_time_check", "spkey_client_last_req_time", time1);
        HttpEngine.getInstance(SdkEntry.getContext()).post(ServerUrls.timeUrl, buildRequestData(context, extra), new TimeCheckCallback(ServerUrls.timeUrl, context, time1, uin, yktId, extra));

    }
}
