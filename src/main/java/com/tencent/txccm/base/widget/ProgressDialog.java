/*
 * Progress dialog that cannot be cancelled, using the circle progress layout stretched to full
 * width with one message line. Back does not close it, and the first press of the search key is
 * consumed.
 */
package com.tencent.txccm.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;

public class ProgressDialog extends Dialog {

    protected TextView messageView;

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    protected void initView(Context context) {
        setContentView(LayoutIds.txccm_circle_progess);
        // Full width, height fitting the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        messageView = (TextView) findViewById(ResourceIds.tenpay_progress_txt);

        setCancelable(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes only the first search key press; repeats and other keys
                // get the default handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
    }
}
