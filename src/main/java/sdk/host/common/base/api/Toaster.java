/*
 * One method that shows a text within a Context for an int duration.
 */
package sdk.host.common.base.api;

import android.content.Context;

/** Shows a short text to the user; the host may supply its own. */
public interface Toaster {
	void showToast(Context context, String text, int duration);
}
