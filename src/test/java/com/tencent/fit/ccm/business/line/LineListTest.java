package com.tencent.fit.ccm.business.line;

import static com.tencent.fit.ccm.business.city.CityListTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tencent.fit.ccm.R;
import com.tencent.fit.ccm.business.line.fragment.LineSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import standin.StandIn;

/** J7: the lines of a list-mode city, one tab per vehicle type, and a search in one tab. */
@RunWith(RobolectricTestRunner.class)
public class LineListTest {

    private static Fragment shownPage(LineActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.line_nav_host)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void showsLinesByTypeAndSearchFindsOne() throws Exception {
        StandIn.start();
        // As MainActivity.jumpToLinePage starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineActivity.class)
                .putExtra("city_code", "330100").putExtra("city_name", "杭州").putExtra("ykt_id", "30000001");
        LineActivity activity = Robolectric.buildActivity(LineActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.vp_line);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        PagerAdapter pages = pager.getAdapter();
        assertEquals(new HashSet<>(Arrays.asList("公交", "BRT")),
                new HashSet<>(Arrays.asList(pages.getPageTitle(0).toString(), pages.getPageTitle(1).toString())));

        TabLayout tabs = activity.findViewById(R.id.tl_line);
        tabs.getTabAt("公交".contentEquals(pages.getPageTitle(0)) ? 0 : 1).select();
        activity.findViewById(R.id.tv_header_search).performClick();
        waitUntil(() -> shownPage(activity) instanceof LineSearchFragment);
        View page = shownPage(activity).requireView();
        RecyclerView results = page.findViewById(R.id.rv_line_search);
        ((EditText) page.findViewById(R.id.edit_header_search)).setText("K155");
        waitUntil(() -> results.getAdapter().getItemCount() == 1);

        ((EditText) page.findViewById(R.id.edit_header_search)).setText("wxyz");
        waitUntil(() -> page.findViewById(R.id.nrv_line_search).getVisibility() == View.VISIBLE);
    }
}
