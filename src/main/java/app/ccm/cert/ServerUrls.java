/*
 * Builds every endpoint string once, when the interface is first initialised, from the base URL
 * SmartIdConfig returns for the SDK context. SdkEntry must therefore have a context before any
 * field here is first read, and later base URL changes are not picked up. Each endpoint ends in
 * "?" so a query string can be appended directly.
 */
package app.ccm.cert;

import app.config.SdkEntry;
import app.prefs.SmartIdConfig;

public interface ServerUrls {
    String baseUrl = SmartIdConfig.getBaseUrl(SdkEntry.getContext());

    String loginUrl = baseUrl + "/ccm_partner_app/ccm_login.cgi?";
    String openCheckUrl = baseUrl + "/ccm_partner_app/ccm_open_check.cgi?";
    String openUrl = baseUrl + "/ccm_partner_app/ccm_open.cgi?";
    String smsResendUrl = baseUrl + "/ccm_partner_app/ccm_sms_resend.cgi?";
    String deviceCertUrl = baseUrl + "/app/ccm_app_device_cert.cgi?";
    String ccRefreshUrl = baseUrl + "/app/ccm_app_cc_refresh.cgi?";
    String timeUrl = baseUrl + "/wx/common/wlx_wx_time.cgi?";

    /**
     * Interface fields initialise in the order written, so baseUrl is already set when this helper
     * runs; it returns the scan query endpoint.
     */
    String scanQueryUrl = buildScanQueryUrl();

    private static String buildScanQueryUrl() {
        String frontErrUrl = baseUrl + "/ccm_partner_app/ccm_front_err.cgi?";
        return baseUrl + "/app/ccm_app_scan_qry.cgi?";
    }

    String cardDataUrl = baseUrl + "/app/ccm_app_qry_card_data.cgi?";

    /**
     * SmartIdConfig.isOpenWeb chooses between the two agreement pages, and it is evaluated only
     * once.
     */
    String agreementUrl = SmartIdConfig.isOpenWeb()
            ? "https://test.agreement.example/agreement/ccm_agreement.shtml"
            : "http://static.agreement.example/html/ccm_agreement.html";

    String userAuthAgreementUrl = SmartIdConfig.isOpenWeb()
            ? "https://test.agreement.example/agreement/user_auth_agreement.shtml"
            : "http://static.agreement.example/html/user_auth_agreement.html";
}
