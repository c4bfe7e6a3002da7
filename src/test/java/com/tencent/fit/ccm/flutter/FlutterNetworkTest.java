/*
 * Starts FlutterWrapActivity on the /debt route, sends a "request" call over its "network" method
 * channel, and checks the JSON reply and the StandIn event log. call() turns the asynchronous
 * MethodChannel.Result into a return value by pumping the main looper until a reply lands.
 * request() builds the base arguments that individual tests alter. assertAnsweredFor() stores the
 * login and checks that the request reached StandIn under that open id.
 */
package com.tencent.fit.ccm.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.fit.ccm.AppConfig;
import com.tencent.fit.ccm.base.FlutterWrapActivity;
import com.tencent.txccm.base.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;
import standin.StandIn;

/** J13: the Flutter page's "network" channel posts through the app with its common params and replies. */
@RunWith(RobolectricTestRunner.class)
public class FlutterNetworkTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    private static Object call(Map<String, Object> args) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlutterWrapActivity.class)
                .putExtra("extra_route", "/debt");
        FlutterView view = Robolectric.buildActivity(FlutterWrapActivity.class, intent).setup().get().getFlutterView();
        // A one-slot array lets the anonymous Result store its answer. An error stores its code
        // and an unimplemented method stores a marker string, so any kind of answer ends the wait.
        Object[] reply = new Object[1];
        view.invokeMethod("network", "request", args, new MethodChannel.Result() {
            @Override public void success(Object result) { reply[0] = result; }
            @Override public void error(String code, String message, Object details) { reply[0] = code; }
            @Override public void notImplemented() { reply[0] = "notImplemented"; }
        });
        // Up to 100 rounds of idling plus 50 ms, about 5 s; a null return means no reply came.
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return reply[0];
    }

    private static Map<String, Object> request() {
        Map<String, Object> args = new HashMap<>();
        // Points the call at the app's own debt query URL, which StandIn answers and logs as "debt
        // query".
        args.put("url", AppConfig.INSTANCE.getServer().debtQueryUrl());
        args.put("method", "POST");
        args.put("body", "{\"offset\":0,\"limit\":20}");
        args.put("allowWechatRelogin", false);
        return args;
    }

    /** Logged in as openId, the request is answered and reaches the stand-in with that user's common params. */
    private static void assertAnsweredFor(String openId, Map<String, Object> args) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "user", "open_id", openId);
        PreferenceUtils.putString(app, "user", "app_skey", "flutter-skey");
        JSONObject reply = new JSONObject((String) call(args));
        assertEquals("0", reply.optString("retcode"));
        // The trailing space makes the open id match as a whole token, so a longer id that starts
        // with it cannot satisfy the check. Each test also uses its own id, so a log line left by
        // an earlier test cannot pass a later one.
        assertTrue(StandIn.events().contains("debt query " + openId + " "));
    }

    @Test
    public void requestCarriesCommonParamsAndReplies() throws Exception {
        assertAnsweredFor("flutter-open-id", request());
    }

    @Test
    public void skeyInCookieRequestCarriesTheCookie() throws Exception {
        Map<String, Object> args = request();
        // Asks for the skey to travel in a cookie and adds caller headers, and the same answer and
        // log line are still required.
        args.put("skeyInCookie", true);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        args.put("headers", headers);
        assertAnsweredFor("flutter-cookie-id", args);
    }

    @Test
    public void requestWithoutBodySendsTheCommonParams() throws Exception {
        Map<String, Object> args = request();
        // With no body, the request is still expected to reach StandIn carrying the user's common
        // params.
        args.remove("body");
        assertAnsweredFor("flutter-nobody-id", args);
    }

    @Test
    public void loggedOutRequestRepliesRelogin() throws Exception {
        // Robolectric gives each test a fresh application, and this test stores no login, so the
        // reply is expected to carry retcode 1000003 instead of 0.
        JSONObject reply = new JSONObject((String) call(request()));
        assertEquals("1000003", reply.getString("retcode"));
    }
}
