/*
 * Writes a CityListDataRepository into a LineListFragment's mCityListDataRepository field, storing
 * null unchanged if null is passed.
 */
package com.tencent.fit.ccm.business.line.fragment;

import com.tencent.fit.ccm.config.CityListDataRepository;

/**
 * Fragment : com.tencent.fit.ccm.business.line.fragment.LineListFragment
 */
public final class LineListFragmentInjector {
    public static void setCityListDataRepository(LineListFragment lineListFragment, CityListDataRepository cityListDataRepository) {
        lineListFragment.mCityListDataRepository = cityListDataRepository;
    }
}
