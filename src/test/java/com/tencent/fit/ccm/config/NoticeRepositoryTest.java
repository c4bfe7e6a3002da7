/*
 * Loads the card's notice through NoticeRepository from StandIn and follows it through CCMBanner
 * and NoticeDetailFragment. Both EventBus subscribers feed one queue, so the test first reads the
 * repository's NoticeInfo and, after a banner tap, the BannerEvent. detailText() hosts the
 * fragment in a bare activity and returns the text of its notice_content view. Two notices are
 * checked this way: one from StandIn, and one parsed locally whose rich content is plain text.
 */
package com.tencent.fit.ccm.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.fit.ccm.R;
import com.tencent.fit.ccm.business.notice.NoticeDetailFragment;
import com.tencent.fit.ccm.data.model.NoticeInfo;
import com.tencent.fit.ccm.widget.CCMBanner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIn;

/** J8/J12: the stand-in's notice for the card reaches the banner, and its detail page shows the formatted text. */
@RunWith(RobolectricTestRunner.class)
public class NoticeRepositoryTest {
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /**
     * Only the event's extra goes into the queue; the test casts it to NoticeInfo.
     */
    @Subscribe
    public void onNotice(NoticeRepository.Event event) { events.add(event.getExtra()); }

    @Subscribe
    public void onBanner(CCMBanner.BannerEvent event) { events.add(event); }

    @After
    public void unregister() { EventBus.getDefault().unregister(this); }

    @Test
    public void noticeShowsInBannerAndDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        // The card id and city code select the notice. The returned notice's yktId is expected to
        // equal the card id passed here.
        new NoticeRepository().loadData(app, "30000002", "440300");
        NoticeInfo notice = (NoticeInfo) events.poll(10, TimeUnit.SECONDS);
        assertEquals("30000002", notice.getYktId());
        assertEquals("乘车码服务公告", notice.getTitle());

        // the banner shows it, and a tap asks for its detail (type 2)
        CCMBanner banner = new CCMBanner(app, null);
        banner.setData(notice);
        assertEquals("乘车码服务公告", ((TextView) banner.findViewById(R.id.banner_title)).getText().toString());
        // The notice was already taken from the queue, so the next poll sees only the event this
        // click posts.
        banner.performClick();
        CCMBanner.BannerEvent open = (CCMBanner.BannerEvent) events.poll(1, TimeUnit.SECONDS);
        assertEquals(2, open.getType());
        assertEquals(notice, open.getExtra());
        // Clearing the data hides the banner entirely: GONE, not INVISIBLE.
        banner.setData((NoticeInfo) null);
        assertEquals(View.GONE, banner.getVisibility());

        String text = detailText(notice);
        assertTrue(text, text.startsWith("乘车码服务公告"));
        assertTrue(text, text.contains("卡 30000002 服务公告"));
        assertTrue(text, text.contains("请在进出站时出示乘车码"));
    }

    @Test
    public void plainTextRichContentFallsBackToTheContent() throws Exception {
        // content and rich_content hold the same plain string here, so the detail text must still
        // come out as the title followed by that string.
        NoticeInfo notice = NoticeInfo.parse(new JSONObject().put("id", "n-plain").put("title", "停运公告")
                .put("content", "今晚地铁提前停运").put("rich_content", "今晚地铁提前停运"));
        String text = detailText(notice);
        assertTrue(text, text.startsWith("停运公告"));
        assertTrue(text, text.contains("今晚地铁提前停运"));
    }

    /** The text the notice's detail page shows. */
    private static String detailText(NoticeInfo notice) {
        // A bare FragmentActivity is enough as host; setup() brings it to the resumed state so
        // that an added fragment creates its view.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoticeDetailFragment detail = new NoticeDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(NoticeDetailFragment.EXTRA_INFO, notice);
        detail.setArguments(args);
        // commitNow runs the transaction at once, so getView() below is already non-null. A plain
        // commit would leave it pending until the looper ran.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        return ((TextView) detail.getView().findViewById(R.id.notice_content)).getText().toString();
    }
}
