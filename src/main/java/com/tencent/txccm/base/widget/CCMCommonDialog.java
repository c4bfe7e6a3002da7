/*
 * Modal dialog with an optional title, a message and up to two buttons. It is usually shown
 * through showDialog, which builds it on the main handler's thread. setContent hides the title or
 * a button when its text is empty and shows the divider only when both buttons are visible. A
 * button click dismisses the dialog first and then calls the matching ConfirmListener method.
 */
package com.tencent.txccm.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.txccm.base.utils.LogUtil;
import com.tencent.txccm.base.utils.MainHandler;

import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.res.ids.StyleIds;

public class CCMCommonDialog extends Dialog implements View.OnClickListener {

    /**
     * Swallows any exception from dismiss, for example when the window is already gone.
     */
    private static void dismissSafely(Activity aty, DialogInterface dlg) {
        try {
            if (dlg != null) {
                dlg.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    public static void showDialog(final Activity aty, final String title, final String msg, final String confirm,
                                  final String cancel, final ConfirmListener listener) {
        // Building and showing happen inside the posted Runnable, so any thread may call this.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                final CCMCommonDialog dialog = new CCMCommonDialog(aty);
                // A cancel here, for example from back, only dismisses. The listener is not
                // called, because its onCancel fires only from the cancel button.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogUtil.logDebug("CCM", "onCancel() called with: dialog = [" + dialog + "]");
                        CCMCommonDialog.dismissSafely(aty, dialog);
                    }
                });
                dialog.setContent(title, msg, confirm, cancel, listener);
                try {
                    // Shows only while the activity is still running. An exception from show is
                    // swallowed, so the dialog simply does not appear.
                    if (aty != null && !aty.isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    private TextView confirmButton;
    private TextView cancelButton;
    private TextView titleView;
    private TextView messageView;
    private ConfirmListener listener;
    private View divider;

    public CCMCommonDialog(Activity activity) {
        super(activity, StyleIds.txccm_no_title_and_full_screen_style);

        initViews();
        // A touch outside does not close the dialog; the back key still cancels it, which the
        // cancel listener in showDialog handles.
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        View dialogView = LayoutInflater.from(getContext()).inflate(LayoutIds.txccm_common_dialog, null);
        setContentView(dialogView);

        confirmButton = dialogView.findViewById(ResourceIds.button_confirm);
        confirmButton.setOnClickListener(this);

        cancelButton = dialogView.findViewById(ResourceIds.button_cancel);
        cancelButton.setOnClickListener(this);

        messageView = dialogView.findViewById(ResourceIds.text_msg);
        titleView = dialogView.findViewById(ResourceIds.title);
        divider = dialogView.findViewById(ResourceIds.divider);
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    /**
     * Can be called again to replace the texts. A view hidden earlier is made visible again once
     * its text is non-empty, except the title, which stays hidden.
     */
    public void setContent(String title, String msg, String confirm, String cancel, ConfirmListener listener) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        messageView.setText(TextUtils.isEmpty(msg) ? "" : msg);
        if (TextUtils.isEmpty(confirm)) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(confirm);
        }

        if (TextUtils.isEmpty(cancel)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancel);
        }

        if (cancelButton.getVisibility() == View.VISIBLE && confirmButton.getVisibility() == View.VISIBLE) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
        // May be null; clicks then only dismiss.
        this.listener = listener;
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Dismisses before calling the listener, so the callback runs with the dialog already closed.
     * Clicks from any other view id are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.button_cancel) {
            if (isShowing()) {
                dismiss();
            }

            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == ResourceIds.button_confirm) {
            if (isShowing()) {
                dismiss();
            }

            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    /**
     * Called only from the dialog's own buttons, one method per click.
     */
    public interface ConfirmListener {

        void onCancel();

        void onConfirm();
    }
}
