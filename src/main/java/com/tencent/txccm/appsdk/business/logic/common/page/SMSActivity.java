/*
 * Handles the SMS code step. It masks the phone number passed as extra_phone_no, shows it and
 * starts a 60-second resend countdown. The typed code is sent through
 * OpenAccountManager.sendOpenCheckSms, while a resend restarts the countdown and calls sendResend.
 * A Timer fires once a second on its own thread, and a main-looper Handler owns every change to
 * countdown and the resend view.
 */
package com.tencent.txccm.appsdk.business.logic.common.page;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.txccm.base.utils.LogUtil;

import app.res.ids.LayoutIds;
import app.config.StringRes;
import app.config.ViewIds;
import ccm.app.open.account.OpenAccountManager;

import java.util.Timer;
import java.util.TimerTask;

public class SMSActivity extends BusinessActivity {

    private EditText codeInput;

    private TextView resendButton;

    private Timer timer;

    /**
     * Seconds left before resend is allowed. It is reset to 60 whenever a countdown ends or is
     * cancelled, so every new countdown starts from a full minute.
     */
    private int countdown = 60;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            countdown--;

            String text = getString(StringRes.txccm_resend);
            if (countdown > 0) {
                text += "(" + countdown + ")";
                resendButton.setClickable(false);
                resendButton.setEnabled(false);
                resendButton.setTextColor(Color.GRAY);
            } else {
                resendButton.setClickable(true);
                resendButton.setEnabled(true);
                timer.cancel();
                resendButton.setTextColor(Color.BLUE);
                countdown = 60;
            }
            resendButton.setText(text);
        }
    };

    protected void cancelCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops ticks the timer has already queued, so none arrive after teardown and touch the
        // view.
        handler.removeCallbacksAndMessages(null);
        countdown = 60;
        resendButton.setText(getString(StringRes.txccm_resend_countdown, countdown));
        resendButton.setTextColor(Color.GRAY);
        resendButton.setEnabled(false);
        resendButton.setClickable(false);
    }

    protected void startCountdown() {

        LogUtil.logDebug("", "initTimer");

        // The first label uses the formatted countdown string, while later ticks append (n) to the
        // plain resend string.
        String text = getString(StringRes.txccm_resend_countdown, countdown);
        resendButton.setClickable(false);
        resendButton.setEnabled(false);

        resendButton.setTextColor(Color.GRAY);
        resendButton.setText(text);


        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread, so it only posts a message and
                // leaves the view updates to the main-thread handler.
                Message message = new Message();
                handler.sendMessage(message);
            }
        };
        // Cancels any running timer so a second resend tap cannot leave two timers ticking, which
        // would decrement countdown twice a second.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(task, 1 * 1000, 1 * 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.txccm_activity_sms);

        ImageButton back = (ImageButton) findViewById(ViewIds.sms_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View backView) {
                OpenAccountManager.getInstance().sendCallbackByResId(100005, StringRes.txccm_user_cancel);
                SMSActivity.this.finish();
            }
        });

        TextView phoneText = (TextView) findViewById(ViewIds.sms_phone);
        codeInput = (EditText) findViewById(ViewIds.sms_code);
        resendButton = (TextView) findViewById(ViewIds.resend);
        resendButton.setClickable(true);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View openView) {

                // The countdown starts before the request, so the view is disabled at once, before
                // sendResend is called.
                startCountdown();
                OpenAccountManager.getInstance().sendResend(SMSActivity.this);
            }
        });

        Button verifyButton = (Button) findViewById(ViewIds.sms_commit);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View openView) {

                OpenAccountManager.getInstance().sendOpenCheckSms(SMSActivity.this, codeInput);
            }
        });


        String phoneNo = getIntent().getStringExtra("extra_phone_no");
        if (!TextUtils.isEmpty(phoneNo)) {
            char[] phoneStr = phoneNo.toCharArray();
            // Stars the four characters before the last four. For 12345678901 (length 11), indices
            // 3 to 6 become *, giving 123****8901.
            for (int i = phoneStr.length - 8; i < phoneStr.length - 4; i++) {
                phoneStr[i] = '*';
            }
            phoneText.setText(new String(phoneStr));
            // The countdown runs only when a number was passed; otherwise resend stays clickable
            // from the start.
            startCountdown();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountdown();
    }

}
