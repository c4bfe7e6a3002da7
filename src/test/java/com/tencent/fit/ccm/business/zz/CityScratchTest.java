package com.tencent.fit.ccm.business.zz;

import static com.tencent.fit.ccm.business.city.CityListTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tencent.fit.ccm.R;
import com.tencent.fit.ccm.business.line.LineActivity;
import com.tencent.fit.ccm.business.main.MainActivity;
import com.tencent.fit.ccm.business.main.viewmodel.MainViewModel;
import com.tencent.fit.ccm.widget.RegionSelectView;
import com.tencent.txccm.base.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CityScratchTest {
    static Fragment shown(androidx.fragment.app.FragmentActivity a, int host) {
        return a.getSupportFragmentManager().findFragmentById(host).getChildFragmentManager().getPrimaryNavigationFragment();
    }
    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(ind + "text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void cards() throws Exception {
        StandIn.start();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "user", "open_id", "open-city-1");
        PreferenceUtils.putString(app, "user", "app_skey", "skey-1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.configRepository.getCurrentCity() != null);
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        activity.showCityList();
        waitUntil(() -> activity.findViewById(R.id.city_list_view) != null && ((ExpandableListView) activity.findViewById(R.id.city_list_view)).getExpandableListAdapter() != null);
        ExpandableListView list = activity.findViewById(R.id.city_list_view);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        dump(root, "");
        // unsupported card of 上海 (group 1)
        list.expandGroup(1);
        for (int i = 0; i < 5; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        View child = list.getExpandableListAdapter().getChildView(1, 0, false, null, list);
        View cc = child.findViewById(R.id.ll_card_container);
        System.out.println("child " + cc + " tag " + cc.getTag() + " listeners " + cc.hasOnClickListeners() + " clicked " + cc.performClick());
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        com.tencent.fit.ccm.business.city.fragment.CityListFragment f = (com.tencent.fit.ccm.business.city.fragment.CityListFragment) shown(activity, R.id.nav_host_fragment);
        System.out.println("registered " + org.greenrobot.eventbus.EventBus.getDefault().isRegistered(f) + " find " + f.mCityListDataRepository.findYktInfo("30000004") + " nsd " + f.getCityNotSupportDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("after unsupported: dialog " + d + " showing " + (d != null && d.isShowing()));
        if (d != null) { dump(d.getWindow().getDecorView(), "  D "); d.dismiss(); }
        View child2 = list.getExpandableListAdapter().getChildView(1, 1, false, null, list);
        child2.findViewById(R.id.ll_card_container).performClick();
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        d = ShadowDialog.getLatestDialog();
        System.out.println("after old-version card: dialog showing " + (d != null && d.isShowing()));
        if (d != null) { dump(d.getWindow().getDecorView(), "  D "); d.dismiss(); }
        View child3 = list.getExpandableListAdapter().getChildView(2, 0, false, null, list);
        child3.findViewById(R.id.ll_card_container).performClick();
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("after supported: page " + shown(activity, R.id.nav_host_fragment) + " ykt " +
                new androidx.lifecycle.ViewModelProvider(activity).get(MainViewModel.class).getCurrYktInfo());
    }

    @Test
    public void regionAndPicture() throws Exception {
        StandIn.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineActivity.class)
                .putExtra("city_code", "440300").putExtra("city_name", "深圳").putExtra("ykt_id", "30000002");
        LineActivity activity = Robolectric.buildActivity(LineActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.vp_line);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        RegionSelectView rsv = activity.findViewById(R.id.rsv_line);
        System.out.println("region visible " + (rsv.getVisibility() == View.VISIBLE) + " tabs " + activity.findViewById(R.id.tl_line).getVisibility());
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        System.out.println("rows all: " + page.getAdapter().getItemCount());
        ViewGroup row = (ViewGroup) rsv.getChildAt(0);
        row.getChildAt(2).performClick();
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("pages after 福田区: " + pager.getAdapter().getCount() + " children " + pager.getChildCount());
        if (pager.getChildCount() > 0) System.out.println("rows after 福田区: " + ((RecyclerView) pager.getChildAt(0)).getAdapter().getItemCount());

        Intent intent2 = new Intent(RuntimeEnvironment.getApplication(), LineActivity.class)
                .putExtra("city_code", "110000").putExtra("city_name", "北京").putExtra("ykt_id", "30000003");
        LineActivity a2 = Robolectric.buildActivity(LineActivity.class, intent2).setup().get();
        waitUntil(() -> shown(a2, R.id.line_nav_host) instanceof com.tencent.fit.ccm.business.line.fragment.LinePictureFragment);
        View p = shown(a2, R.id.line_nav_host).requireView();
        com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView img = p.findViewById(R.id.img_big_picture);
        for (int i = 0; i < 100 && img.getSWidth() <= 0; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("picture title " + ((TextView) p.findViewById(R.id.tv_title)).getText() + " image " + img.getSWidth() + "x" + img.getSHeight()
           + " bar " + a2.getTitleBar().getTitle().getText());
    }
}
