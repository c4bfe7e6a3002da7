/*
 * Reports whether external storage is mounted for writing; a read-only mount has a different
 * state, so it gives false.
 */
package sdk.host.common.base.util;

import android.os.Environment;

/** The SDK keeps its logs on external storage. */
public class StorageUtil {
	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
