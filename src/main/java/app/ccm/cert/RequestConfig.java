/*
 * Holds constant tables: pairs of numeric service code strings for card credential, card data,
 * card state, card refresh and SMS requests, plus two lists of request parameter names. Nothing
 * here has behaviour.
 */
package app.ccm.cert;

public interface RequestConfig {
    String[] cardCertCodes = {
        "10000101", "20000006"
    };

    String[] cardDataCodes = {
        "10000087", "10000088", "10000089", "10000090", "20000007", "20000012"
    };

    String[] cardStateCodes = {
        "10000121", "20000101"
    };

    String[] cardRefreshCodes = {
        "10000137", "20001400"
    };

    String[] smsCodes = {
        "10000074"
    };

    /**
     * Interface fields are implicitly public static final, but only the array reference is final;
     * its elements can still be reassigned.
     */
    String[] cardRefreshParams = {
        "city_code", "ykt_id", "refresh_type", "cc_no", "cc_use_count", "cc_use_limit",
        "cc_md5", "cc_valid_begin_time", "trustpay_info", "device_id", "device_info",
        "version", "appid", "openid", "timestamp", "nonce_str", "cn", "card_data_refresh_flag",
        "card_data_force_refresh_flag", "pay_type", "ticket_hash_value", "latitude",
        "longitude", "channel_code", "card_state_time", "refresh_reason", "card_id"
    };

    String[] deviceInfoParams = {
        "city_code", "ykt_id", "refresh_type", "device_id", "device_info",
        "app_os", "version", "appid", "openid", "timestamp", "nonce_str",
        "cn", "latitude", "longitude", "channel_code"
    };
}
