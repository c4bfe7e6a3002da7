/*
 * Acts only on close-system-dialogs broadcasts whose reason extra is "homekey" and calls the
 * listener once for each. Its owner must register it for that action. A null listener is accepted,
 * and then nothing is called.
 */
package com.tencent.txccm.base.receviers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the Home key was pressed: the system closes its dialogs with reason
 * "homekey" then.
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    private final OnHomeKeyListener listener;

    public HomeKeyReceiver(OnHomeKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason")) && listener != null) {
            listener.onHomeKeyPressed();
        }
    }

    public interface OnHomeKeyListener {
        void onHomeKeyPressed();
    }
}
