/*
 * Writes a CityListDataRepository and a ServerConfigManager directly into an OpenFragment's
 * fields. Neither setter validates its argument, and the two can be called in either order.
 */
package com.tencent.fit.ccm.business.main.fragment;

import com.tencent.fit.ccm.config.CityListDataRepository;
import com.tencent.fit.ccm.config.ServerConfigManager;

/**
 * Fragment : com.tencent.fit.ccm.business.main.fragment.OpenFragment
 */
public final class OpenFragmentInjector {
    public static void setCityListDataRepository(OpenFragment openFragment, CityListDataRepository cityListDataRepository) {
        openFragment.mCityListDataRepository = cityListDataRepository;
    }

    public static void setServerConfigManager(OpenFragment openFragment, ServerConfigManager serverConfigManager) {
        openFragment.mServerConfigManager = serverConfigManager;
    }
}
