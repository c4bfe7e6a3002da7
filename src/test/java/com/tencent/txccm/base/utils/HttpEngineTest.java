package com.tencent.txccm.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandIn;

/** HttpEngine form posts reach the stand-in server; a JSON reply is parsed, a 404 becomes retcode -101 with the network text. */
@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {

    @Test
    public void postParsesReplyAndReportsHttpFailure() throws Exception {
        StandIn.start();
        HttpEngine engine = HttpEngine.getInstance(RuntimeEnvironment.getApplication());

        JSONObject[] ok = post(engine, "https://wlx.tenpay.com/cgi-bin/wx/common/wlx_wx_time.cgi?", "req_data=%7B%7D");
        assertTrue(ok[0] != null && ok[0].optLong("time2") > 0);

        JSONObject[] missing = post(engine, "https://wlx.tenpay.com/cgi-bin/no_such.cgi", "a=1");
        assertEquals(-101, missing[1].optInt("retcode"));
        assertEquals("无法连接网络，请查看网络设置。", missing[1].optString("retmsg"));
        assertTrue(StandIn.events().contains("404 wlx.tenpay.com/cgi-bin/no_such.cgi"));
    }

    /** {success reply, error reply}; OkHttp calls back on its own threads. */
    private static JSONObject[] post(HttpEngine engine, String url, String body) throws Exception {
        JSONObject[] result = new JSONObject[2];
        CountDownLatch done = new CountDownLatch(1);
        engine.post(url, body, new HttpEngine.JsonCallback() {
            @Override public void onSuccess(int seq, JSONObject rsp) { result[0] = rsp; done.countDown(); }
            @Override public void onError(int seq, JSONObject rsp) { result[1] = rsp; done.countDown(); }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result;
    }
}
