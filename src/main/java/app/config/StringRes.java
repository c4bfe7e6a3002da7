/*
 * Re-exports the generated R string ids as constants with unchanged names in a package of their
 * own. Code can then refer to SDK strings through this holder instead of the R class.
 */
package app.config;

import com.tencent.fit.ccm.R;

/** String resource ids of the SDK. */
public final class StringRes {
    /**
     * Each value is read from R when the class first loads. Adding a string means adding a field
     * here with exactly the resource's name.
     */
    public static final int txccm_auth_agree_hint = R.string.txccm_auth_agree_hint;
    public static final int txccm_auth_title = R.string.txccm_auth_title;
    public static final int txccm_auth_txt = R.string.txccm_auth_txt;
    public static final int txccm_common_error = R.string.txccm_common_error;
    public static final int txccm_give_up = R.string.txccm_give_up;
    public static final int txccm_need_reopen = R.string.txccm_need_reopen;
    public static final int txccm_ok = R.string.txccm_ok;
    public static final int txccm_re_trust_pay = R.string.txccm_re_trust_pay;
    public static final int txccm_real_name_auth = R.string.txccm_real_name_auth;
    public static final int txccm_real_name_failed = R.string.txccm_real_name_failed;
    public static final int txccm_resend = R.string.txccm_resend;
    public static final int txccm_resend_countdown = R.string.txccm_resend_countdown;
    public static final int txccm_send_sms_toast = R.string.txccm_send_sms_toast;
    public static final int txccm_server_data_error = R.string.txccm_server_data_error;
    public static final int txccm_user_cancel = R.string.txccm_user_cancel;
    public static final int txccm_wait_moment = R.string.txccm_wait_moment;

    /**
     * The class only carries constants, so the private constructor keeps it from ever being
     * instantiated.
     */
    private StringRes() {
    }
}
