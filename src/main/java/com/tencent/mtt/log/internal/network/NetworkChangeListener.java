/*
 * Callback receiving the Intent that announced a network change.
 */
package com.tencent.mtt.log.internal.network;

import android.content.Intent;

public interface NetworkChangeListener {
	void onNetworkChange(Intent intent);
}
