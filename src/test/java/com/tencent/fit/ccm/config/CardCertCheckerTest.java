/*
 * Checks that CardCertChecker halts a code fetch for a user with an unpaid fare and lets it go on
 * for other users, or for the same user once the fare is paid. Both outcomes land in one results
 * queue. The debt path arrives as a DebtEvent caught by the EventBus subscriber, and the go-ahead
 * arrives as the checker's callback flag, so each check reads whichever comes first.
 */
package com.tencent.fit.ccm.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.fit.ccm.business.main.event.DebtEvent;
import com.tencent.fit.ccm.data.model.DebtJumpMiniInfo;
import com.tencent.txccm.base.utils.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIn;

/** J9: before a code is fetched, the debt check sends a user with an unpaid fare to the debt page (DebtEvent). */
@RunWith(RobolectricTestRunner.class)
public class CardCertCheckerTest {
    /**
     * A blocking queue so check() can wait for the first result with a timeout. It is fed by both
     * onDebt and the checker callback.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Subscribe
    public void onDebt(DebtEvent event) { results.add(event.getExtra()); }

    @After
    public void unregister() { EventBus.getDefault().unregister(this); }

    /**
     * Stores the login for openId, runs the check and returns the first result within 10 s, or
     * null on timeout.
     */
    private Object check(String openId) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "user", "open_id", openId);
        PreferenceUtils.putString(app, "user", "app_skey", "skey-1");
        CardCertChecker checker = new CardCertChecker();
        // The callback is a Kotlin function type, so the lambda has to return Unit.INSTANCE.
        checker.checkCardCert(app, "30000002", true, flag -> { results.add(flag); return kotlin.Unit.INSTANCE; });
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void debtStopsTheFetchUntilPaid() throws Exception {
        // Registration must come before the first check; otherwise the DebtEvent is missed and
        // check() times out with null.
        EventBus.getDefault().register(this);
        StandIn.addFare("open-id-debtor", "400", "人民广场", "科技园");
        assertTrue(check("open-id-debtor") instanceof DebtJumpMiniInfo);
        // No second result within 500 ms shows that the callback never followed the debt event, so
        // the fetch stopped there.
        assertNull(results.poll(500, TimeUnit.MILLISECONDS));

        assertEquals(Boolean.TRUE, check("open-id-1"));

        // paying (billing) is the stand-in's own path; afterwards the fetch goes on
        HttpURLConnection pay = (HttpURLConnection) new URL("http://localhost/standin/debt/pay?openid=open-id-debtor")
                .openConnection();
        pay.setRequestMethod("POST");
        assertEquals(200, pay.getResponseCode());
        assertEquals(Boolean.TRUE, check("open-id-debtor"));
    }
}
