/*
 * Shows the authorization screen. It fills in the host app's name and icon from the SDK config and
 * builds an agreement hint with two tappable ranges, each of which opens an agreement page in
 * SafeWebActivity. The open button is handed to OpenAccountManager.sendOpenCheck. The on-screen
 * back button reports code 100005 with the user-cancel string and then finishes; hardware back and
 * home presses are handled by BusinessActivity.
 */
package com.tencent.txccm.appsdk.business.logic.common.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.txccm.base.activity.SafeWebActivity;
import com.tencent.txccm.base.utils.LogUtil;

import app.res.ids.LayoutIds;
import app.config.SdkEntry;
import app.config.StringRes;
import app.config.ViewIds;
import app.ccm.cert.ServerUrls;
import ccm.app.open.account.LinkClickableSpan;
import ccm.app.open.account.OpenAccountManager;

public class AuthActivity extends BusinessActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.txccm_activity_auth);
        ImageButton back = (ImageButton) findViewById(ViewIds.auth_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View backView) {

                // This is the same cancel report BusinessActivity sends on a hardware back press,
                // so both exits look alike to OpenAccountManager.
                OpenAccountManager.getInstance().sendCallbackByResId(100005, StringRes.txccm_user_cancel);
                AuthActivity.this.finish();
            }
        });

        Button openButton = (Button) findViewById(ViewIds.auth_commit);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View openView) {

                // This only starts the check: the activity is not finished here, so it stays open
                // while OpenAccountManager carries on.
                OpenAccountManager.getInstance().sendOpenCheck(AuthActivity.this);
            }
        });

        // 用户授权协议区域
        TextView textView = (TextView) findViewById(ViewIds.auth_agreement);
        SpannableString s = new SpannableString(getString(StringRes.txccm_auth_agree_hint)); // 每个字符坐标从0开始
        // 设置关键字部分样式
        LinkClickableSpan agreement = new LinkClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.logDebug("", "《用户授权协议》");
                Intent intent = new Intent(AuthActivity.this, SafeWebActivity.class);
                intent.putExtra("web_url", ServerUrls.userAuthAgreementUrl);
                startActivity(intent);
            }
        };
        // 设置关键字部分样式
        LinkClickableSpan appProtocol = new LinkClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.logDebug("", "《乘车码使用协议》");
                Intent intent = new Intent(AuthActivity.this, SafeWebActivity.class);
                intent.putExtra("web_url", ServerUrls.agreementUrl);
                startActivity(intent);
            }
        };

        // The offsets are fixed character indices into the localized hint. Characters 5 to 12 open
        // the user authorization agreement, and 13 to the end open the usage agreement, so
        // rewording the string means updating these numbers.
        s.setSpan(agreement, 5, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        s.setSpan(appProtocol, 13, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(s);
        // Without LinkMovementMethod the spans still render but taps never reach their onClick.
        // The transparent highlight hides the selection flash after a tap.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);

        TextView appName = (TextView) findViewById(ViewIds.app_name);
        appName.setText(SdkEntry.getConfig().getAppName());

        ImageView appIcon = (ImageView) findViewById(ViewIds.app_icon);
        appIcon.setImageResource(SdkEntry.getConfig().getLogoResId());

        final TextView authHintText = (TextView) findViewById(ViewIds.auth_hint);
        // The title string takes the app name as its format argument.
        authHintText.setText(getString(StringRes.txccm_auth_title, SdkEntry.getConfig().getAppName()));


    }

}
