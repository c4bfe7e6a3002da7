/*
 * Holds fixed URL strings, each built once at class load by appending a path to bgImgUrl, and
 * hands them out through getters on the single INSTANCE; with no setters, the values never change
 * after loading.
 */
package com.tencent.fit.ccm;

public final class AppUrls {
    public static final AppUrls INSTANCE = new AppUrls();

    /**
     * Declared first because the fields below concatenate it in their initialisers; moving it
     * after them would be rejected by Java as an illegal forward reference.
     */
    private static String bgImgUrl = "https://img-cache.example/miniPro/";
    private static String confUrl = bgImgUrl + "location/conf.js";
    private static String baseUrl = bgImgUrl + "ui_conf/";
    private static String servicePanelUrl = bgImgUrl + "config/service_panel/";
    /**
     * Holds the same string as baseUrl, but the two are separate fields, so editing one
     * initialiser leaves the other unchanged.
     */
    private static String uiConfUrl = bgImgUrl + "ui_conf/";
    private static String lineUrl = bgImgUrl + "config/line/";

    private AppUrls() {
    }

    public final String getServicePanelUrl() {
        return servicePanelUrl;
    }

    public final String getConfUrl() {
        return confUrl;
    }

    public final String getBgImgUrl() {
        return bgImgUrl;
    }

    public final String getLineUrl() {
        return lineUrl;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    public final String getUiConfUrl() {
        return uiConfUrl;
    }
}
