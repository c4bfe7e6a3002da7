/*
 * Mirrors two style ids from the generated R class in a holder that cannot be instantiated.
 */
package app.res.ids;

import com.tencent.fit.ccm.R;

/** Style resource ids of the SDK's dialogs. */
public final class StyleIds {
    public static final int txccm_no_title_and_full_screen_style = R.style.txccm_no_title_and_full_screen_style;
    public static final int txccm_dialog = R.style.txccm_dialog;

    private StyleIds() {
    }
}
