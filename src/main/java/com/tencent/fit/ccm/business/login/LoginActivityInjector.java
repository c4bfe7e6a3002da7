/*
 * Writes a CityListDataRepository and a ServerConfigManager directly into the LoginActivity's
 * package-visible fields. Each setter only assigns its argument, accepting null, and calls may
 * come in any order.
 */
package com.tencent.fit.ccm.business.login;

import com.tencent.fit.ccm.config.CityListDataRepository;
import com.tencent.fit.ccm.config.ServerConfigManager;

/**
 * Activity : com.tencent.fit.ccm.business.login.LoginActivity
 */
public final class LoginActivityInjector {
    public static void setCityListDataRepository(LoginActivity loginActivity, CityListDataRepository cityListDataRepository) {
        loginActivity.mCityListDataRepository = cityListDataRepository;
    }

    public static void setServerConfigManager(LoginActivity loginActivity, ServerConfigManager serverConfigManager) {
        loginActivity.mServerConfigManager = serverConfigManager;
    }
}
