/*
 * Makes new ids from random UUIDs with the dashes removed, and checks strings for null or empty
 * through Android's TextUtils.
 */
package sdk.host.common.base.util;

import android.text.TextUtils;

import java.util.UUID;

public class TextUtil {
	/** A new command id: 32 hex digits, safe inside command strings. */
	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}
}
