/*
 * Shows a full-width progress dialog with one text line, which the back key cannot cancel, and
 * swallows the first press of the search key.
 */
package app.ui.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.res.ids.LayoutIds;
import app.config.ViewIds;

public class LoadingDialog extends Dialog {
    protected TextView progressText;

    public LoadingDialog(Context context, int themeResId) {

        super(context, themeResId);
        // initView is called from the constructor, so an override of it runs before the subclass's
        // own field initializers.
        initView(context);
    }

    protected void initView(Context context) {
        setContentView(LayoutIds.txccm_circle_progess);
        Window window = getWindow();
        if (window == null) {
            // Returning here leaves progressText null, so a later setMessage throws
            // NullPointerException.
            return;
        }
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressText = findViewById(ViewIds.tenpay_progress_txt);
        // The back key cannot cancel the dialog.
        this.setCancelable(false);
        //消费搜索按键的首次按下
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Repeat events and all other keys return false and go on to normal handling.
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public void setMessage(String message) {
        progressText.setText(message);
    }
}
