/*
 * Writes five dependencies straight into MainFragment's m-prefixed fields, which must therefore be
 * reachable from this package. Each setter is a single assignment with no null check, and the
 * setters share no state, so calling them in any order gives the same result.
 */
package com.tencent.fit.ccm.business.main.fragment;

import com.tencent.fit.ccm.config.ADRepository;
import com.tencent.fit.ccm.config.CardCertChecker;
import com.tencent.fit.ccm.config.CityListDataRepository;
import com.tencent.fit.ccm.config.NoticeRepository;
import com.tencent.fit.ccm.config.ServerConfigManager;

/**
 * Fragment : com.tencent.fit.ccm.business.main.fragment.MainFragment
 */
public final class MainFragmentInjector {
    public static void setADRepository(MainFragment mainFragment, ADRepository aDRepository) {
        mainFragment.mADRepository = aDRepository;
    }

    public static void setCityListDataRepository(MainFragment mainFragment, CityListDataRepository cityListDataRepository) {
        mainFragment.mCityListDataRepository = cityListDataRepository;
    }

    public static void setNoticeRepository(MainFragment mainFragment, NoticeRepository noticeRepository) {
        mainFragment.mNoticeRepository = noticeRepository;
    }

    /**
     * mCardCertChecker is filled only here; OrderDetailActivityInjector sets a field of the same
     * type on a different class, so each target needs its own call.
     */
    public static void setCardCertChecker(MainFragment mainFragment, CardCertChecker cardCertChecker) {
        mainFragment.mCardCertChecker = cardCertChecker;
    }

    public static void setServerConfigManager(MainFragment mainFragment, ServerConfigManager serverConfigManager) {
        mainFragment.mServerConfigManager = serverConfigManager;
    }
}
