/*
 * Base fragment that writes a debug log entry, tagged with the fragment instance, as its view is
 * created and as it resumes, pauses, stops and is destroyed. onStart and onSaveInstanceState only
 * defer to Fragment and add no behavior.
 */
package com.tencent.txccm.base.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tencent.txccm.base.utils.LogUtil;

public class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.logDebug(TAG, this + " onViewCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logDebug(TAG, this + " onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.logDebug(TAG, this + " onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.logDebug(TAG, this + " onStop");
    }

    @Override
    public void onDestroy() {
        // Logs after super.onDestroy returns, unlike BaseActivity, which logs before tearing down.
        super.onDestroy();
        LogUtil.logDebug(TAG, this + " onDestroy");
    }

}
