/*
 * Broadcast receiver that, once registered, passes each connectivity-change broadcast to every
 * NetworkChangeListener added through addListener. One static instance is registered against the
 * application context from AppContext, so register must run after that context is set.
 */
package com.tencent.mtt.log.internal.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mtt.log.internal.AppContext;
import com.tencent.mtt.log.internal.logging.LogFacade;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {
	private static final NetworkChangeReceiver instance = new NetworkChangeReceiver();
	/**
	 * Static and copy-on-write so listeners added on any thread are seen by onReceive, which
	 * iterates without locking.
	 */
	private static final List listeners = new CopyOnWriteArrayList();

	public static void register() {
		Context context = AppContext.getAppContext();
		if (context == null) {
			LogFacade.error("LOGSDK_NetworkChangeReceiver", "register, context can't be null!!");
			return;
		}
		IntentFilter intentFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		try {
			// Any failure from the platform registration is logged rather than thrown, so start-up
			// goes on without network updates.
			context.registerReceiver(instance, intentFilter);
			LogFacade.debug("LOGSDK_NetworkChangeReceiver", "register");
		}
		catch (Throwable th) {
			LogFacade.errorWithThrowable("LOGSDK_NetworkChangeReceiver", "register, error: ", th);
		}
	}

	public static void addListener(NetworkChangeListener listener) {
		if (listener == null) {
			return;
		}
		// A listener is stored at most once, so it gets one call per broadcast.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		LogFacade.debug("LOGSDK_NetworkChangeReceiver", "onReceive, " + intent.getAction());

		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			NetworkChangeListener listener = (NetworkChangeListener) iterator.next();
			listener.onNetworkChange(intent);
		}
	}
}
