/*
 * Builds every endpoint by concatenating a path onto one of two private bases. CGI serves request
 * endpoints, and CDN serves static config files and pictures, so changing a base moves every URL
 * built on it at once.
 */
package com.tencent.fit.ccm

/**
 * The app's own cgi URLs (login, account, notice, advert, debt, order, error report) and its CDN config files, on a
 * placeholder host in the style of AppUrls.
 */
object AppConfig {
    private const val CGI = "https://ccm-app.example/cgi-bin/ccm_app/"
    private const val CDN = "https://img-cache.example/miniPro/"

    /**
     * const vals are inlined into callers at compile time, unlike the plain vals and functions
     * below, which are read at run time.
     */
    const val AD_INFO_URL = CGI + "ccm_app_ad_info.cgi"
    const val ORDER_LIST_URL = CGI + "ccm_app_order_list.cgi"
    const val ORDER_DETAIL_URL = CGI + "ccm_app_order_detail.cgi"
    val serverConfigUrl = CDN + "control_conf/control_conf.js"
    /**
     * Ends in a slash so config file names can be appended directly.
     */
    val uiConfigCdnUrl = CDN + "ui_conf/"

    /**
     * Exposes the nested Server object so callers can write AppConfig.server.debtQueryUrl().
     */
    val server = Server

    object Server {
        fun debtQueryUrl() = CGI + "ccm_app_debt_query.cgi"
    }

    fun sendSmsUrl() = CGI + "ccm_app_send_sms.cgi"
    fun sendSmsCodeUrl() = CGI + "ccm_app_send_sms_code.cgi"
    fun checkSmsCodeUrl() = CGI + "ccm_app_check_sms_code.cgi"
    fun loginUrl() = CGI + "ccm_app_phone_login.cgi"
    fun changePwdUrl() = CGI + "ccm_app_change_pwd.cgi"
    fun getLogoutUrl() = CGI + "ccm_app_logout.cgi"
    fun getPauseServiceUrl() = CGI + "ccm_app_pause_service.cgi"
    fun getNoticeUrl() = CGI + "ccm_app_notice.cgi"
    fun getDebtCheckUrl() = CGI + "ccm_app_debt_check.cgi"
    fun getErrorReportUrl() = CGI + "ccm_app_error_report.cgi"
    fun getCloseAccountUrl() = CGI + "ccm_app_close_account.cgi"
    fun getCloseAccountInfoUrl() = CGI + "ccm_app_close_account_info.cgi"
    /**
     * Returns the CDN base itself, trailing slash included, so picture paths are appended straight
     * onto it.
     */
    fun getPicBaseUrl() = CDN
    fun wxLoginUrl() = CGI + "ccm_app_wx_login.cgi"
    fun wxRegisterUrl() = CGI + "ccm_app_wx_register.cgi"
    val cityListUrl = CGI + "ccm_app_city_list.cgi"
}
