/*
 * Writes a CityListDataRepository and a ServerConfigManager straight into fields of a
 * CityListFragment, so those fields must be visible from this package. Neither setter checks its
 * argument, so a null is stored as given, and the two calls can run in either order.
 */
package com.tencent.fit.ccm.business.city.fragment;

import com.tencent.fit.ccm.config.CityListDataRepository;
import com.tencent.fit.ccm.config.ServerConfigManager;

/**
 * Fragment : com.tencent.fit.ccm.business.city.fragment.CityListFragment
 */
public final class CityListFragmentInjector {
    public static void setCityListDataRepository(CityListFragment cityListFragment, CityListDataRepository cityListDataRepository) {
        cityListFragment.mCityListDataRepository = cityListDataRepository;
    }

    public static void setServerConfigManager(CityListFragment cityListFragment, ServerConfigManager serverConfigManager) {
        cityListFragment.mServerConfigManager = serverConfigManager;
    }
}
