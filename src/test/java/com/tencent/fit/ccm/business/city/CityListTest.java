/*
 * Robolectric tests of the city list and its search, run against the StandIn server on localhost.
 * Each test stores a login in the "user" preferences, builds MainActivity, and waits through
 * waitUntil, which polls while running the main looper, because the data can arrive after work on
 * other threads. The static helpers waitUntil, shownPage, openSearch and tapCard are public and
 * are reused by LineListTest. The second test also seeds a cached city list under the "cache"
 * preferences and switches server paths between refusing and answering through standIn.
 */
package com.tencent.fit.ccm.business.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.fit.ccm.R;
import com.tencent.fit.ccm.business.city.fragment.CityListSearchFragment;
import com.tencent.fit.ccm.business.main.MainActivity;
import com.tencent.fit.ccm.business.main.fragment.MainFragment;
import com.tencent.fit.ccm.business.main.viewmodel.MainViewModel;
import com.tencent.fit.ccm.city.adapter.CityListAdapter;
import com.tencent.fit.ccm.data.model.CompatCityInfo;
import com.tencent.txccm.base.utils.PreferenceUtils;
import com.tencent.txccm.base.widget.CCMCommonDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIn;

/**
 * J6: the city list shows the stand-in's cities by pinyin, the located one on top; a search narrows them, and a
 * card found is taken by its rule (switched off: the mini program dialog; usable: the main page's card).
 */
@RunWith(RobolectricTestRunner.class)
public class CityListTest {

    /**
     * Polls up to 200 times; each round runs the pending main-looper tasks and sleeps 50 ms so
     * other threads can finish, about ten seconds at most. The last assertTrue checks the
     * condition once more, so a timeout fails the test instead of returning quietly.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * The page on screen is the primary navigation fragment inside the nav_host_fragment
     * container. It is null while no destination is set, which is why callers test it with
     * instanceof, false for null.
     */
    public static Fragment shownPage(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps the city list's search header and returns the search page's view. */
    public static View openSearch(MainActivity activity) throws Exception {
        // The tap starts a navigation that completes on the main looper, so the search page isn't
        // shown yet when performClick returns.
        activity.findViewById(R.id.tv_header_search).performClick();
        waitUntil(() -> shownPage(activity) instanceof CityListSearchFragment);
        // requireView throws if the page has no view; the wait above makes sure the page is shown
        // first.
        return shownPage(activity).requireView();
    }

    @Test
    public void listsCitiesByPinyinAndSearchNarrowsThem() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // The user preferences get a login of their own, unlike the second test's, so both tests
        // run as logged in.
        PreferenceUtils.putString(app, "user", "open_id", "open-city-1");
        PreferenceUtils.putString(app, "user", "app_skey", "skey-1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the repository knows the current city, so the list shown next has its
        // located city.
        waitUntil(() -> activity.cityListDataRepository.getCurrentCity() != null);
        activity.showCityList();

        // The list counts as ready only once its adapter exists and has at least one group; an
        // empty adapter would make the checks below fail early.
        waitUntil(() -> {
            View list = activity.findViewById(R.id.city_list_view);
            return list != null && ((android.widget.ExpandableListView) list).getExpandableListAdapter() != null
                    && ((android.widget.ExpandableListView) list).getExpandableListAdapter().getGroupCount() > 0;
        });
        ExpandableListAdapter adapter =
                ((android.widget.ExpandableListView) activity.findViewById(R.id.city_list_view)).getExpandableListAdapter();
        // Served as 深圳, 上海, 杭州, 北京; the located 杭州 heads the page with its card instead.
        assertEquals(Arrays.asList("北京", "上海", "深圳"), groups(activity));
        // Group 1 is 上海 by the line above, and it holds two children.
        assertEquals(2, adapter.getChildrenCount(1));
        // The header prefixes the located city with "定位城市：", so 杭州 reads "定位城市：杭州".
        assertEquals("定位城市：杭州", ((TextView) activity.findViewById(R.id.city_name)).getText().toString());
        // The header's card list holds exactly one card, the located city's.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_card_list)).getAdapter().getItemCount());

        // In the list, too, the card the served config names (北京公交, under 北京) needs a newer app: the update dialog.
        ExpandableListView listView = activity.findViewById(R.id.city_list_view);
        // Expanding group 0, 北京, creates its card rows; layOut then gives them positions, so
        // getChildAt can find them.
        listView.expandGroup(0);
        layOut(listView);
        View card = null;
        // Scans the rows that are laid out, keeping any row whose tv_ykt_name reads 北京公交; if
        // several match, the last one wins.
        for (int i = 0; i < listView.getChildCount(); i++) {
            TextView name = listView.getChildAt(i).findViewById(R.id.tv_ykt_name);
            if (name != null && "北京公交".contentEquals(name.getText())) {
                card = listView.getChildAt(i);
            }
        }
        card.findViewById(R.id.ll_card_container).performClick();
        // Running the main looper lets the click's work finish, so the dialog exists before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.city_update_msg),
                ((CCMCommonDialog) ShadowDialog.getLatestDialog()).getMessageView().getText().toString());
        // Dismissing the dialog and collapsing the group give the list back its earlier state
        // before the search page opens.
        ShadowDialog.getLatestDialog().dismiss();
        listView.collapseGroup(0);

        View page = openSearch(activity);
        RecyclerView results = page.findViewById(R.id.recycler_view);
        ((EditText) page.findViewById(R.id.edit_header_search)).setText("shen");
        // For "shen" there are three rows: the city row 深圳 first, then its cards, the first of
        // which is 深圳通.
        waitUntil(() -> results.getAdapter().getItemCount() == 3);
        // RecyclerView creates child views only during layout; without this, getChildAt would
        // return null.
        layOut(results);
        assertEquals("深圳", ((TextView) results.getChildAt(0)).getText().toString());
        assertEquals("深圳通", ((TextView) results.getChildAt(1).findViewById(R.id.tv_ykt_name)).getText().toString());

        ((EditText) page.findViewById(R.id.edit_header_search)).setText("wxyz");
        // "wxyz" matches nothing: the test waits for nsv_city_search to show and then finds the
        // adapter empty.
        waitUntil(() -> page.findViewById(R.id.nsv_city_search).getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getItemCount());

        // A card switched off (status 0) is offered in the mini program instead.
        ((EditText) page.findViewById(R.id.edit_header_search)).setText("上海交通");
        // Two rows: the city row and one card, which tapCard taps.
        waitUntil(() -> results.getAdapter().getItemCount() == 2);
        tapCard(results);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // A card the served config names needs a newer app than this one: the update dialog.
        ((EditText) page.findViewById(R.id.edit_header_search)).setText("北京公交");
        // Waits on the card's text and not on the row count, because the previous search also left
        // two rows, so a count could pass before the new results arrive.
        waitUntil(() -> {
            layOut(results);
            return "北京公交".contentEquals(((TextView) results.getChildAt(1).findViewById(R.id.tv_ykt_name)).getText());
        });
        // The tapped card is the one the served config names, so the update dialog is expected, as
        // it was in the list above.
        tapCard(results);
        assertEquals(app.getString(R.string.city_update_msg),
                ((CCMCommonDialog) ShadowDialog.getLatestDialog()).getMessageView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // A usable card becomes the current card of the main page.
        ((EditText) page.findViewById(R.id.edit_header_search)).setText("shen");
        // Again waits for the text, since the earlier "shen" search would already give a matching
        // count.
        waitUntil(() -> {
            layOut(results);
            return "深圳".contentEquals(((TextView) results.getChildAt(0)).getText());
        });
        tapCard(results);
        // The tap navigates back, so the test waits for the main page before reading its view
        // model.
        waitUntil(() -> shownPage(activity) instanceof MainFragment);
        // The view model is scoped to the activity, so this provider returns the same instance the
        // main page uses; its current card is the tapped one, whose id is 30000002.
        assertEquals("30000002", new ViewModelProvider(activity).get(MainViewModel.class).getCurrYktInfo().getYktId());
    }

    /**
     * Offline with cities cached from 北京: the config request fails and the empty view shows without a spinner. Once
     * the config answers, the cached list is drawn without 北京; once the city list answers again (located in 杭州),
     * the list and its sections are those of the new list only.
     */
    @Test
    public void failedRequestsShowTheEmptyViewAndANewListRedrawsTheSections() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "user", "open_id", "open-city-2");
        PreferenceUtils.putString(app, "user", "app_skey", "skey-2");
        JSONObject cached;
        // Reads the list the server serves now, before refusing it, so the cache holds real served
        // data.
        try (InputStream in = new URL("http://localhost/ccm_app_city_list.cgi").openStream()) {
            cached = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Marks entry 3 of city_list as the located city; the served order is 深圳, 上海, 杭州, 北京, so
        // the cache is located in 北京.
        cached.put("location_city", cached.getJSONArray("city_list").getJSONObject(3));
        // Stored under the cache preferences' city_list key, where the app keeps its cached list.
        PreferenceUtils.putString(app, "cache", "city_list", cached.toString());
        // Both paths are refused before the activity is built, so its first requests fail.
        standIn("refuse", "/ccm_app_city_list.cgi");
        standIn("refuse", "/location/conf.js");
        // The finally block makes both paths answer again even when an assertion fails, so later
        // tests find the server in its usual state.
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.showCityList();
            // Both must hold at once: the empty view visible, and the SwipeRefreshLayout no longer
            // refreshing.
            waitUntil(() -> activity.findViewById(R.id.emptyview) != null
                    && activity.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE
                    && !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

            // the main page's fetch of the cities, still refused, ends in a redraw with the config
            standIn("answer", "/location/conf.js");
            // init is called again by hand to rerun the requests, now that the config path
            // answers.
            activity.cityListDataRepository.init(activity);
            // 杭州 now appears as a group, because the cached location, 北京, is the one left out.
            waitUntil(() -> groups(activity).equals(Arrays.asList("杭州", "上海", "深圳")));

            standIn("answer", "/ccm_app_city_list.cgi");
            activity.cityListDataRepository.init(activity);
            // With the served list located in 杭州, as in the first test, the groups match that test
            // again.
            waitUntil(() -> groups(activity).equals(Arrays.asList("北京", "上海", "深圳")));
            // The sections are 热门 followed by one letter per pinyin initial: B for 北京, S for 上海
            // and 深圳. No H is left over from the cached 杭州.
            assertEquals(Arrays.asList("热门", "B", "S"), Arrays.asList(((CityListAdapter)
                    ((ExpandableListView) activity.findViewById(R.id.city_list_view)).getExpandableListAdapter())
                    .getSections()));
        } finally {
            standIn("answer", "/ccm_app_city_list.cgi");
            standIn("answer", "/location/conf.js");
        }
    }

    /**
     * Reads each group's city name in adapter order. A missing adapter gives an empty list instead
     * of an error, so this can be polled before the list exists.
     */
    private static List<String> groups(MainActivity activity) {
        List<String> cities = new ArrayList<>();
        ExpandableListAdapter adapter =
                ((ExpandableListView) activity.findViewById(R.id.city_list_view)).getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            cities.add(((CompatCityInfo) adapter.getGroup(i)).getCcmCityInfo().getCityName());
        }
        return cities;
    }

    /** Makes the stand-in refuse a city data path, or answer it again. */
    private static void standIn(String what, String path) throws Exception {
        // what is "refuse" or "answer"; the request only switches the server's behavior for that
        // path, so the body is ignored and the stream closed at once.
        new URL("http://localhost/standin/city/" + what + "?path=" + path).openStream().close();
    }

    /**
     * Measures and lays out at exactly 1080 by 1920, so the adapter binds its rows and getChildAt
     * can return them.
     */
    private static void layOut(View results) {
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
    }

    /** Taps the first card row (row 0 is the city). */
    public static void tapCard(RecyclerView results) {
        // Lays out first so row 1 exists; running the looper after the click lets posted work,
        // such as a dialog or a navigation, take place.
        layOut(results);
        results.getChildAt(1).findViewById(R.id.ll_card_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
