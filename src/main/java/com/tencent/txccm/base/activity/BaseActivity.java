/*
 * Base for the app's activities: logs each lifecycle step with the instance, and lets a subclass
 * opt in to a broadcast receiver for the close-system-dialogs action, with this activity as the
 * HomeKeyReceiver listener. The receiver is created and registered only in registerHomeKeyReceiver
 * and released in onDestroy, so the receiver held in the field is unregistered when the activity
 * is destroyed.
 */
package com.tencent.txccm.base.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.txccm.base.receviers.HomeKeyReceiver;
import com.tencent.txccm.base.utils.LogUtil;

public abstract class BaseActivity extends AppCompatActivity implements HomeKeyReceiver.OnHomeKeyListener{
    private static final String TAG = BaseActivity.class.getSimpleName();
    private BroadcastReceiver homeKeyReceiver;

    /**
     * The null check makes this a no-op when nothing was registered; clearing the field afterwards
     * stops a second call from unregistering the same receiver again.
     */
    private void unregisterHomeKeyReceiver() {
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    /**
     * 需要注册才可以监听
     */
    protected void registerHomeKeyReceiver() {
        // Listens for Intent.ACTION_CLOSE_SYSTEM_DIALOGS only; each call creates a new receiver
        // and replaces the one held in the field.
        homeKeyReceiver = new HomeKeyReceiver(this);
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    /**
     * Home键监听回调
     */
    @Override
    public void onHomeKeyPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logDebug(TAG, this + " onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logDebug(TAG, this + " onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.logDebug(TAG, this + " onPause");
    }

    @Override
    protected void onDestroy() {
        LogUtil.logDebug(TAG, this + " onDestroy");
        // Unregisters before calling super.onDestroy, while the activity is still a valid context
        // for unregisterReceiver.
        unregisterHomeKeyReceiver();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.logDebug(TAG, this + " onNewIntent");
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it instead of the one that first
        // started the activity.
        setIntent(intent);
    }
}
