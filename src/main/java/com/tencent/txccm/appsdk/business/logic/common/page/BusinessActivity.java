/*
 * Base for the SDK pages. It registers the home-key receiver on create, and turns both home and
 * back presses into the 100005 user-cancel callback. Subclasses therefore only need to handle
 * their own on-screen back buttons.
 */
package com.tencent.txccm.appsdk.business.logic.common.page;

import android.os.Bundle;

import com.tencent.txccm.base.activity.BaseActivity;

import app.config.StringRes;
import ccm.app.open.account.OpenAccountManager;

public class BusinessActivity extends BaseActivity {

    @Override
    public void onHomeKeyPressed() {
        super.onHomeKeyPressed();
        OpenAccountManager.getInstance().sendCallbackByResId(100005, StringRes.txccm_user_cancel);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        OpenAccountManager.getInstance().sendCallbackByResId(100005, StringRes.txccm_user_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHomeKeyReceiver();

    }

}
