/*
 * Mirrors layout ids from the generated R class as constants with unchanged names, so pages and
 * dialogs inflate them through this holder.
 */
package app.res.ids;

import com.tencent.fit.ccm.R;

/** Layout resource ids of the SDK's pages and dialogs. */
public final class LayoutIds {
    public static final int txccm_activity_auth = R.layout.txccm_activity_auth;
    public static final int txccm_activity_real_name = R.layout.txccm_activity_real_name;
    public static final int txccm_activity_sms = R.layout.txccm_activity_sms;
    public static final int txccm_common_dialog = R.layout.txccm_common_dialog;
    public static final int txccm_circle_progess = R.layout.txccm_circle_progess;
    public static final int txccm_webview = R.layout.txccm_webview;

    /**
     * Constants only; the private constructor keeps the holder from being instantiated.
     */
    private LayoutIds() {
    }
}
