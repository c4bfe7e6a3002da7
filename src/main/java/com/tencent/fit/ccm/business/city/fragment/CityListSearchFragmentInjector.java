/*
 * Writes a CityListDataRepository and a ServerConfigManager directly into the
 * cityListDataRepository and serverConfigManager fields of a CityListSearchFragment. The fields
 * must be accessible from this package, nothing here checks for null, and the two setters are
 * independent of each other.
 */
package com.tencent.fit.ccm.business.city.fragment;

import com.tencent.fit.ccm.config.CityListDataRepository;
import com.tencent.fit.ccm.config.ServerConfigManager;

/**
 * Fragment : com.tencent.fit.ccm.business.city.fragment.CityListSearchFragment
 */
public final class CityListSearchFragmentInjector {
    public static void setCityListDataRepository(CityListSearchFragment cityListSearchFragment, CityListDataRepository cityListDataRepository) {
        cityListSearchFragment.cityListDataRepository = cityListDataRepository;
    }

    public static void setServerConfigManager(CityListSearchFragment cityListSearchFragment, ServerConfigManager serverConfigManager) {
        cityListSearchFragment.serverConfigManager = serverConfigManager;
    }
}
