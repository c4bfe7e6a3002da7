/*
 * Collects a name and an ID card number. When the commit button is tapped it passes both EditText
 * views, not their text, to OpenAccountManager.sendVerify. The back button reports the 100005 user
 * cancel and finishes.
 */
package com.tencent.txccm.appsdk.business.logic.common.page;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.tencent.txccm.base.utils.LogUtil;

import app.res.ids.LayoutIds;
import app.config.StringRes;
import app.config.ViewIds;
import ccm.app.open.account.OpenAccountManager;

public class RealNameActivity extends BusinessActivity {

    /**
     * Kept as fields so the click listener created later in onCreate can hand the views to
     * sendVerify at tap time, after the user has typed into them.
     */
    private EditText nameInput;

    private EditText cardNoInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logDebug("", "RealNameActivity onCreate() called ");
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.txccm_activity_real_name);

        ImageButton back = (ImageButton) findViewById(ViewIds.ver_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View backView) {
                OpenAccountManager.getInstance().sendCallbackByResId(100005, StringRes.txccm_user_cancel);
                RealNameActivity.this.finish();
            }
        });
        nameInput = (EditText) findViewById(ViewIds.name);
        cardNoInput = (EditText) findViewById(ViewIds.card_no);

        Button verifyButton = (Button) findViewById(ViewIds.commit);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View openView) {
                OpenAccountManager.getInstance().sendVerify(RealNameActivity.this, nameInput, cardNoInput);
            }
        });
    }

}
