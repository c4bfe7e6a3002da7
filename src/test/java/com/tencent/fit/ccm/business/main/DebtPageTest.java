/*
 * Checks the main page's debt flow against the StandIn server. A stored login whose open id has an
 * unpaid fare is routed from mainFragment to debtFragment, which shows the fare's amount and
 * stations and links to the order detail. Paying through the server's HTTP endpoint, then pausing
 * and resuming the activity, sends the page back to mainFragment, which fetches again. Every wait
 * idles the main looper in 50 ms steps for up to 200 rounds, because replies arrive on background
 * threads.
 */
package com.tencent.fit.ccm.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.tencent.fit.ccm.R;
import com.tencent.fit.ccm.business.order.OrderDetailActivity;
import com.tencent.txccm.base.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandIn;

/** J9 as the app hosts it: a user with an unpaid fare is sent from the code page to the debt page; once paid, back. */
@RunWith(RobolectricTestRunner.class)
public class DebtPageTest {

    /**
     * Polls for up to 200 rounds, about 10 seconds of sleeps, until the graph reaches the
     * destination. It then asserts, so a timeout fails with both ids shown.
     */
    private static void await(NavController nav, int destination) throws InterruptedException {
        for (int i = 0; i < 200 && nav.getCurrentDestination().getId() != destination; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(destination, nav.getCurrentDestination().getId());
    }

    @Test
    public void unpaidFareLeadsToTheDebtPageUntilPaid() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // Reuses MainPageTest's stored login and card, then overrides the open id to match the
        // debtor that the fare is added for.
        MainPageTest.storeLoginAndCard(app);
        PreferenceUtils.putString(app, "user", "open_id", "open-id-debtor");
        // The fare is given as 400 and shown below as ¥4.00, so the amount is in hundredths. The
        // returned order id is checked later against the order-detail intent.
        String orderId = StandIn.addFare("open-id-debtor", "400", "人民广场", "科技园");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment)).getNavController();
        await(nav, R.id.debtFragment);
        TextView money = activity.findViewById(R.id.money);
        // The money text stays empty until the debt reply is bound, so waiting for the destination
        // alone is not enough.
        for (int i = 0; i < 200 && money.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("¥4.00", money.getText().toString());
        assertEquals("人民广场", ((TextView) activity.findViewById(R.id.enter_site)).getText().toString());
        assertEquals("科技园", ((TextView) activity.findViewById(R.id.leave_site)).getText().toString());

        activity.findViewById(R.id.single_order_text).performClick();
        // Clicking the single-order text starts OrderDetailActivity for the unpaid fare.
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(orderId, order.getStringExtra("order_id"));

        // paid at the stand-in (billing): the page, shown again, finds no debt and returns to the code page
        HttpURLConnection pay = (HttpURLConnection) new URL("http://localhost/standin/debt/pay?openid=open-id-debtor")
                .openConnection();
        pay.setRequestMethod("POST");
        assertEquals(200, pay.getResponseCode());
        // The page checks the debt again only when it is shown again, so a pause and resume follow
        // the payment.
        controller.pause().resume();
        await(nav, R.id.mainFragment);
        // the code page fetches again: the device certificate the debt check cleared is asked for anew, and the page
        // ends in its result (the SDK refuses the stand-in's unsigned answer)
        TextView result = null;
        // The view is looked up again each round, because it may not exist until the code page's
        // layout is shown.
        for (int i = 0; i < 200 && (result == null || !"签名错误".contentEquals(result.getText())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            result = activity.findViewById(R.id.busi_child_sub_title);
        }
        assertEquals("签名错误", result.getText().toString());
        // Index 1 holds the log text after the first "debt paid" entry, so the device certificate
        // request must have come after the payment.
        assertTrue(StandIn.events().split("debt paid")[1].contains("device cert"));
    }
}
