/*
 * Logs a user in through stored preferences, registers a fare for that user with StandIn, opens
 * OrderDetailActivity on the returned order id and checks the shown fee and the rows of its two
 * row containers. The page loads asynchronously, so the test pumps the main looper until the
 * content view turns visible before reading any text. rows() flattens each container to plain text
 * so that regular expressions and substring checks can run on it.
 */
package com.tencent.fit.ccm.business.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.fit.ccm.R;
import com.tencent.txccm.base.utils.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** J13: the order detail page loads the stand-in's fare and lists its stations, payment and order numbers. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /**
     * Builds one line per row as title|desc1|desc2 plus a newline, so a two-row section gives
     * "A|x|y\nB|z|w\n". Children that have no tv_title are skipped and add nothing.
     */
    private static String rows(ViewGroup container) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (row.findViewById(R.id.tv_title) == null) continue; // the barcode
            text.append(((TextView) row.findViewById(R.id.tv_title)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.tv_desc1)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.tv_desc2)).getText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void showsTheOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "user", "open_id", "open-id-debtor");
        PreferenceUtils.putString(app, "user", "app_skey", "skey-1");
        // The fare must belong to the open id stored just above. The returned order id is what the
        // expand container is later expected to list, and the amount 400 is expected to show as
        // 4.00.
        String orderId = StandIn.addFare("open-id-debtor", "400", "人民广场", "科技园");
        Intent intent = new Intent(app, OrderDetailActivity.class).putExtra("order_id", orderId);
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        View content = activity.findViewById(R.id.ll_content);
        // Waits at most 100 rounds of 100 ms, about 10 s. Each round idles the main looper so
        // callbacks posted by the load can run. If the content never becomes visible, the next
        // assertion fails.
        for (int i = 0; i < 100 && content.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("4.00", ((TextView) activity.findViewById(R.id.tv_pay_fee)).getText().toString());
        String sections = rows(activity.findViewById(R.id.ll_section_container));
        // (?s) lets .* span newlines, so the entry row may sit anywhere in the text. desc1 must
        // look like a yyyy-MM-dd HH:mm:ss time and desc2 must be the station given to addFare.
        assertTrue(sections, sections.matches("(?s).*进站信息\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|人民广场\n.*"));
        assertTrue(sections, sections.matches("(?s).*出站信息\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\|科技园\n.*"));
        // The title contains ideographic spaces, not ASCII ones, so it must be matched exactly as
        // written.
        assertTrue(sections, sections.contains("商　　户|城市轨道交通|"));
        String more = rows(activity.findViewById(R.id.ll_expand_container));
        assertTrue(more, more.contains("商户订单|" + orderId + "|"));
    }
}
