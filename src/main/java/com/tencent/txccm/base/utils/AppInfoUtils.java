/*
 * A non-instantiable holder of one static method, sign, whose result is its argument unchanged.
 */
package com.tencent.txccm.base.utils;

/**
 * The one member of the app-info helper that CommonUtils does not hold (device id and version are
 * CommonUtils.getDeviceUuid / getVersionCode). Its only caller is BusinessHelper.buildVerifyPagePath,
 * which nothing calls.
 */
public final class AppInfoUtils {
    private AppInfoUtils() {
    }

    /**
     * The signing key shared with the mini program is not in the tree, so the query goes on unsigned,
     * as given; the page that checks it refuses it.
     */
    public static String sign(String query) {
        return query;
    }
}
