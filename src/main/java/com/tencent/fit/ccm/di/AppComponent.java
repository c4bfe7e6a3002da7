/*
 * Declares which screens can have their dependencies filled by the component, with one inject
 * overload per screen class, and how the component is made. Each inject call must come after the
 * component is built, and the screen's own class chooses the overload.
 */
package com.tencent.fit.ccm.di;

import android.content.Context;

import com.tencent.fit.ccm.business.city.fragment.CityListFragment;
import com.tencent.fit.ccm.business.city.fragment.CityListSearchFragment;
import com.tencent.fit.ccm.business.line.fragment.LineListFragment;
import com.tencent.fit.ccm.business.login.LoginActivity;
import com.tencent.fit.ccm.business.main.MainActivity;
import com.tencent.fit.ccm.business.main.fragment.MainFragment;
import com.tencent.fit.ccm.business.main.fragment.OpenFragment;
import com.tencent.fit.ccm.business.order.OrderDetailActivity;
import com.tencent.fit.ccm.config.CardCertChecker;
import com.tencent.fit.ccm.config.CityListDataRepository;
import com.tencent.fit.ccm.config.ServerConfigManager;

/**
 * The app's injection component: fills the fields of the injected screens.
 */
public interface AppComponent {
    void inject(CityListFragment cityListFragment);

    void inject(CityListSearchFragment cityListSearchFragment);

    void inject(LineListFragment lineListFragment);

    void inject(LoginActivity loginActivity);

    void inject(MainActivity mainActivity);

    void inject(MainFragment mainFragment);

    void inject(OpenFragment openFragment);

    void inject(OrderDetailActivity orderDetailActivity);

    interface ComponentBuilder {
        /**
         * build takes the application context and three already created objects, so the
         * ServerConfigManager, city repository and cert checker must exist before any screen can
         * be injected.
         */
        AppComponent build(Context applicationContext, ServerConfigManager serverConfigManager,
                           CityListDataRepository cityListDataRepository, CardCertChecker cardCertChecker);
    }
}
