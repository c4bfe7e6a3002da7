/*
 * Relays the system screen-on, screen-off and user-present broadcasts to registered
 * ScreenStateListener objects. register creates the single receiver and registers it on the
 * application context. addListener attaches listeners to that instance, so it must be called after
 * register or the listener is dropped. onReceive matches the action and calls the matching
 * callback on every listener.
 */
package com.tencent.txccm.base.receviers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.txccm.base.utils.LogUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ScreenOnReceiver extends BroadcastReceiver {
    public static String                          TAG      = ScreenOnReceiver.class.getSimpleName();
    private static       ScreenOnReceiver         instance = null;
    /**
     * A copy-on-write set ignores duplicate listeners and lets onReceive iterate while other
     * threads add new ones.
     */
    private              Set<ScreenStateListener> listeners
            = new CopyOnWriteArraySet<ScreenStateListener>();

    private ScreenOnReceiver() {
    }

    /**
     * A null context does nothing. The second check inside the synchronized block keeps concurrent
     * first calls from creating or registering two receivers, and later calls return without
     * registering again.
     */
    public static void register(Context context) {
        if (context == null) {
            return;
        }
        if (instance == null) {
            synchronized (ScreenOnReceiver.class){
                if (instance == null){
                    instance=new ScreenOnReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.SCREEN_ON");
                    filter.addAction("android.intent.action.SCREEN_OFF");
                    filter.addAction("android.intent.action.USER_PRESENT");
                    // Registering on the application context ties the receiver to the process
                    // rather than to the caller's lifetime.
                    context.getApplicationContext().registerReceiver(instance, filter);
                    LogUtil.logDebug(TAG, "RegisterScreenReceiver");
                }
            }
        }
    }

    public static void addListener(ScreenStateListener listener) {
        if (instance != null) {
            instance.listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.logDebug(TAG, "ReceiveAction:" + action);
        // A null action and any action other than the three registered ones reach no listener.
        if (action != null) {
            if ("android.intent.action.SCREEN_ON".equals(action)) {
                for (ScreenStateListener l : listeners) {
                    l.onScreenOn();
                }
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                for (ScreenStateListener l : listeners) {
                    l.onScreenOff();
                }
            } else if ("android.intent.action.USER_PRESENT".equals(action)) {
                for (ScreenStateListener l : listeners) {
                    l.onUserPresent();
                }
            }
        }

    }


    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
