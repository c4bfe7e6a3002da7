/*
 * Checks push setup under Robolectric. After a login and card are stored and the main page is
 * built, initPush must yield a non-empty token that the application also keeps as its client id,
 * and the device must be tagged with the stored card and city. A second test sends a vendor push
 * RECEIVE broadcast and expects it to be sent on as a PUSH_MESSAGE and counted in StatStore. It
 * then reads and clears that count through XGDebugProvider.
 */
package com.tencent.fit.ccm.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.f_2;
import com.tencent.android.tpush.stat.store.StatStore;
import com.tencent.android.tpush.debugtool.XGDebugProvider;
import com.tencent.fit.ccm.CCMApplication;
import com.tencent.fit.ccm.business.main.MainActivity;
import com.tencent.fit.ccm.business.main.MainPageTest;
import com.tencent.fit.ccm.startup.AppStartHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** J12: push registration and the main page's tags, a Huawei push bridged to the app's receiver, and the debug provider. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void registrationStoresTheTokenAndTheMainPageTagsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainPageTest.storeLoginAndCard(app);
        // The main page is built before initPush. The tags checked below name the card 30000002
        // and the city 440300 stored by storeLoginAndCard.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppStartHelper.initPush(app);
        // Lets any work that registration posted to the main looper finish before the token is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(XGPushManager.getToken(app).length() > 0);
        assertEquals(XGPushManager.getToken(app), CCMApplication.mClientId);
        assertTrue(XGPushManager.getTags(app).containsAll(Arrays.asList("yktid_30000002", "citycode_440300")));
    }

    @Test
    public void huaweiPushReachesTheReceiverAndTheDebugProviderClearsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The payload is sent as UTF-8 bytes; the forwarded intent is expected to carry it as a
        // string extra.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msg_data", "{\"title\":\"hi\"}".getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records every sent broadcast in order. Index 0 is the one the test sent
        // above, and index 1 is the one the receiver sent on.
        Intent bridged = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.tencent.android.tpush.action.PUSH_MESSAGE", bridged.getAction());
        assertEquals("{\"title\":\"hi\"}", bridged.getStringExtra("content"));
        assertEquals(1, StatStore.getInstance(app).eventCount());

        Robolectric.setupContentProvider(XGDebugProvider.class, "com.tencent.fit.ccm.XGDebugAuth");
        Uri auth = Uri.parse("content://com.tencent.fit.ccm.XGDebugAuth");
        // The provider answers through getType. The token/query path returns a string expected to
        // report events=1, and calling token/delete is expected to empty the store.
        assertTrue(app.getContentResolver().getType(Uri.withAppendedPath(auth, "token/query")).contains("events=1"));
        f_2.a(app, true);
        app.getContentResolver().getType(Uri.withAppendedPath(auth, "token/delete"));
        assertEquals(0, StatStore.getInstance(app).eventCount());
    }
}
