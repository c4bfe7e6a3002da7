/*
 * Drives HttpEngine, taken as a singleton of the Robolectric application, against the StandIn
 * server, which runs as a separate process. Replies arrive on OkHttp threads, so each call waits
 * on a latch with a bounded timeout. One test covers both branches of post: a JSON reply lands in
 * the success slot, and an HTTP 404 lands in the error slot as retcode -101 with the network
 * message. The other test checks that failed post and getText calls leave no connection checked
 * out of the engine's OkHttpClient pool. It reads that pool through reflection on the private
 * client field.
 */
package com.tencent.txccm.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandIn;

/** HttpEngine form posts reach the stand-in server; a JSON reply is parsed, a 404 becomes retcode -101 with the network text. */
@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {

    @Test
    public void postParsesReplyAndReportsHttpFailure() throws Exception {
        // start() returns at once if the server process is already alive, so every test can call
        // it.
        StandIn.start();
        HttpEngine engine = HttpEngine.getInstance(RuntimeEnvironment.getApplication());

        // A positive time2 shows the success branch handed over a parsed JSON object, not just
        // some callback.
        JSONObject[] ok = post(engine, "https://wlx.tenpay.com/cgi-bin/wx/common/wlx_wx_time.cgi?", "req_data=%7B%7D");
        assertTrue(ok[0] != null && ok[0].optLong("time2") > 0);

        JSONObject[] missing = post(engine, "https://wlx.tenpay.com/cgi-bin/no_such.cgi", "a=1");
        // Only slot 1 is filled on failure; slot 0 stays null.
        assertEquals(-101, missing[1].optInt("retcode"));
        assertEquals("无法连接网络，请查看网络设置。", missing[1].optString("retmsg"));
        // The server's event line proves the request reached it and was answered 404. It rules out
        // a failure before any connection was made.
        assertTrue(StandIn.events().contains("404 wlx.tenpay.com/cgi-bin/no_such.cgi"));
    }

    @Test
    public void failedRepliesGiveTheirConnectionBack() throws Exception {
        StandIn.start();
        HttpEngine engine = HttpEngine.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(-101, post(engine, "https://wlx.tenpay.com/cgi-bin/no_such.cgi", "a=1")[1].optInt("retcode"));
        // An error path that left its response open would keep that connection active rather than
        // idle. noConnectionHeld would then return false after its wait.
        assertTrue(noConnectionHeld(engine));

        int[] code = new int[1];
        CountDownLatch done = new CountDownLatch(1);
        // Unlike post, whose onError carries a JSON retcode, getText reports the raw HTTP status
        // through onError's int argument, here 404.
        engine.getText("https://wlx.tenpay.com/cgi-bin/no_such.cgi?b=2", new HttpEngine.TextCallback() {
            @Override public void onSuccess(int seq, String rsp) { done.countDown(); }
            @Override public void onError(int seq, int c, String rsp) { code[0] = c; done.countDown(); }
        });
        // The 20-second bound makes a lost callback fail the test instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(404, code[0]);
        assertTrue(noConnectionHeld(engine));
    }

    /** Every connection of the engine's client is back in its pool, none held by an unclosed reply (bounded wait). */
    private static boolean noConnectionHeld(HttpEngine engine) throws Exception {
        // Depends on the private field being named client and holding an OkHttpClient. A rename
        // makes getDeclaredField throw NoSuchFieldException.
        Field client = HttpEngine.class.getDeclaredField("client");
        client.setAccessible(true);
        ConnectionPool pool = ((OkHttpClient) client.get(engine)).connectionPool();
        // Connections return to the pool shortly after the reply is closed, not at once. The loop
        // polls up to 50 times, 100 ms apart, which is about 5 seconds.
        for (int i = 0; i < 50 && pool.connectionCount() != pool.idleConnectionCount(); i++) Thread.sleep(100);
        return pool.connectionCount() == pool.idleConnectionCount();
    }

    /** {success reply, error reply}; OkHttp calls back on its own threads. */
    private static JSONObject[] post(HttpEngine engine, String url, String body) throws Exception {
        // Index 0 holds the success reply and index 1 the error reply. An array lets the anonymous
        // callback write results the test can read.
        JSONObject[] result = new JSONObject[2];
        CountDownLatch done = new CountDownLatch(1);
        engine.post(url, body, new HttpEngine.JsonCallback() {
            @Override public void onSuccess(int seq, JSONObject rsp) { result[0] = rsp; done.countDown(); }
            @Override public void onError(int seq, JSONObject rsp) { result[1] = rsp; done.countDown(); }
        });
        // countDown on the OkHttp thread happens-before await returns here. That makes the
        // callback's write to result visible on this thread.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result;
    }
}
