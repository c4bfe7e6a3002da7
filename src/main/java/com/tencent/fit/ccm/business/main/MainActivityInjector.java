/*
 * Writes four dependencies directly into package-visible fields of a MainActivity, one static
 * setter per field. None of the setters validates its argument, so null is stored as given, and
 * they do not depend on each other's order.
 */
package com.tencent.fit.ccm.business.main;

import com.tencent.fit.ccm.config.CityRepository;
import com.tencent.fit.ccm.config.CityListDataRepository;
import com.tencent.fit.ccm.config.ServerConfigManager;
import com.tencent.fit.ccm.config.UiConfigManager;

/**
 * Activity : com.tencent.fit.ccm.business.main.MainActivity
 */
public final class MainActivityInjector {
    public static void setCityListDataRepository(MainActivity mainActivity, CityListDataRepository cityListDataRepository) {
        mainActivity.cityListDataRepository = cityListDataRepository;
    }

    /**
     * Fills cityRepository, which is a separate field from cityListDataRepository; setting one
     * does not set the other, so both setters must be called to fill both.
     */
    public static void setCityRepository(MainActivity mainActivity, CityRepository cityRepository) {
        mainActivity.cityRepository = cityRepository;
    }

    public static void setServerConfigManager(MainActivity mainActivity, ServerConfigManager serverConfigManager) {
        mainActivity.serverConfigManager = serverConfigManager;
    }

    public static void setUiConfigManager(MainActivity mainActivity, UiConfigManager uiConfigManager) {
        mainActivity.uiConfigManager = uiConfigManager;
    }
}
