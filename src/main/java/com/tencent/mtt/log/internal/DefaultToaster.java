/*
 * Default Toaster that shows a platform Toast, where only LENGTH_LONG gives a long toast and every
 * other duration value gives a short one.
 */
package com.tencent.mtt.log.internal;

import android.content.Context;
import android.widget.Toast;

import sdk.host.common.base.api.Toaster;

class DefaultToaster implements Toaster {
	@Override
	public void showToast(Context context, String text, int duration) {
		int length = 1;
		switch (duration) {
			case Toast.LENGTH_SHORT:
				length = 0;
				break;
			case Toast.LENGTH_LONG:
				length = 1;
				break;
			default:
				length = 0;
		}
		Toast.makeText(context, text, length).show();
	}
}
