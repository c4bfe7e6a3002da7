/*
 * Robolectric tests of the line page. They reuse CityListTest's polling and navigation helpers,
 * and MainPageTest's helpers that store a login and a card. The first test reaches LineActivity
 * through the main page's line button after choosing a card in the city search; the second calls
 * MainActivity.jumpToLinePage directly. In both, LineActivity is built by hand from the intent
 * that was started, because Robolectric only records started activities.
 */
package com.tencent.fit.ccm.business.line;

import static com.tencent.fit.ccm.business.city.CityListTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.fit.ccm.R;
import com.tencent.fit.ccm.business.city.CityListTest;
import com.tencent.fit.ccm.business.line.fragment.LineSearchFragment;
import com.tencent.fit.ccm.business.main.MainActivity;
import com.tencent.fit.ccm.business.main.MainPageTest;
import com.tencent.fit.ccm.business.main.fragment.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/**
 * J7: a metro card chosen in the city list gets the main page's line button, which opens its line list; a search there
 * filters the lines.
 */
@RunWith(RobolectricTestRunner.class)
public class LineListTest {

    /**
     * Same shape as CityListTest.shownPage, but reads LineActivity's line_nav_host container.
     */
    private static Fragment shownPage(LineActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.line_nav_host)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Starts the line page the app asked for; pages it started before are passed over. */
    private static LineActivity startedLinePage(Application app) {
        Intent intent;
        do {
            // Each call takes the next recorded intent off the queue, so intents that were passed
            // over aren't seen again.
            intent = shadowOf(app).getNextStartedActivity();
        } while (!LineActivity.class.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(LineActivity.class, intent).setup().get();
    }

    @Test
    public void lineButtonListsTheCardsLinesAndSearchFiltersThem() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        MainPageTest.storeLoginAndCard(app);
        // The certificates stored for card 30000006 are twenty zero bytes.
        MainPageTest.storeCertificates(app, "30000006", new byte[20]);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both the card and the server config must be loaded before the city list is opened.
        waitUntil(() -> main.cityListDataRepository.findYktInfo("30000006") != null
                && main.serverConfigManager.getConfigInfo() != null);

        // the city list's search: 上海地铁 is chosen and becomes the main page's card
        main.showCityList();
        // The city list's header appears only after showCityList has run through the looper, so
        // openSearch waits for it first.
        waitUntil(() -> main.findViewById(R.id.tv_header_search) != null);
        View search = CityListTest.openSearch(main);
        RecyclerView cards = search.findViewById(R.id.recycler_view);
        ((EditText) search.findViewById(R.id.edit_header_search)).setText("上海地铁");
        // Two rows: the city row and the 上海地铁 card.
        waitUntil(() -> cards.getAdapter().getItemCount() == 2);
        CityListTest.tapCard(cards);
        waitUntil(() -> CityListTest.shownPage(main) instanceof MainFragment);
        View lineButton = CityListTest.shownPage(main).requireView().findViewById(R.id.sub_way_lines);
        // The line button becomes visible some time after the card is set, so the test waits
        // before clicking it.
        waitUntil(() -> lineButton.getVisibility() == View.VISIBLE);
        lineButton.performClick();
        // The click only records the intent; the activity is built from that intent below.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LineActivity.class.getName(), intent.getComponent().getClassName());
        LineActivity activity = Robolectric.buildActivity(LineActivity.class, intent).setup().get();

        // the card's one line file, 310000_30000006.js: one page of four lines and the closing row
        ViewPager pager = activity.findViewById(R.id.vp_line);
        // The pager's adapter is set once the line file has loaded, so the test waits for both the
        // adapter and its single page.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        assertEquals(5, ((RecyclerView) pager.getChildAt(0)).getAdapter().getItemCount());

        activity.findViewById(R.id.tv_header_search).performClick();
        // The search header opens LineSearchFragment through navigation, which completes on the
        // looper.
        waitUntil(() -> shownPage(activity) instanceof LineSearchFragment);
        View page = shownPage(activity).requireView();
        RecyclerView results = page.findViewById(R.id.rv_line_search);
        ((EditText) page.findViewById(R.id.edit_header_search)).setText("1");
        // Typing 1 narrows the results to three items.
        waitUntil(() -> results.getAdapter().getItemCount() == 3);

        ((EditText) page.findViewById(R.id.edit_header_search)).setText("wxyz");
        // "wxyz" matches no line, so nrv_line_search becomes visible.
        waitUntil(() -> page.findViewById(R.id.nrv_line_search).getVisibility() == View.VISIBLE);
    }

    /**
     * 杭州公交卡 is served in 杭州 and 北京: 北京's one vehicle type hides the tabs, and choosing 杭州 in the city row
     * shows its two (bus, brt) with the tabs back. 北京公交's line file names no vehicle type: no page, and the search
     * still opens.
     */
    @Test
    public void cityRowShowsTheTabsOfTheChosenCityAndSearchOpensWithoutLines() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        MainPageTest.storeLoginAndCard(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The line page needs card 30000001 in the repository before the jump.
        waitUntil(() -> main.cityListDataRepository.findYktInfo("30000001") != null);

        // Opens the line page for 北京 with card 30000001; startedLinePage skips any other screen
        // the main activity started before.
        main.jumpToLinePage("110000", "北京", "30000001");
        LineActivity activity = startedLinePage(app);
        ViewPager pager = activity.findViewById(R.id.vp_line);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        // A single page means one vehicle type, and the tab layout tl_line is then gone.
        assertEquals(View.GONE, activity.findViewById(R.id.tl_line).getVisibility());
        // The city row is the first child of rsv_line; its first entry reads 杭州.
        ViewGroup cityRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.rsv_line)).getChildAt(0);
        assertEquals("杭州", ((TextView) cityRow.getChildAt(0)).getText().toString());
        cityRow.getChildAt(0).performClick();
        // After 杭州 is chosen, the pager holds two pages and the tabs show again.
        waitUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tl_line).getVisibility());

        // A second jump, with card 30000007 for 北京, gives a pager with no pages.
        main.jumpToLinePage("110000", "北京", "30000007");
        LineActivity empty = startedLinePage(app);
        ViewPager emptyPager = empty.findViewById(R.id.vp_line);
        // Waits only for the adapter and not for a count, since the expected count is zero.
        waitUntil(() -> emptyPager.getAdapter() != null);
        assertEquals(0, emptyPager.getAdapter().getCount());
        // The search still opens when no lines have loaded.
        empty.findViewById(R.id.tv_header_search).performClick();
        waitUntil(() -> shownPage(empty) instanceof LineSearchFragment);
    }
}
