/*
 * Stand-in for the push SDK's base receiver (com.tencent.android.tpush.XGPushBaseReceiver), whose callbacks carry
 * obfuscated names: it turns the push service's broadcasts (FEEDBACK results, PUSH_MESSAGE messages) into them.
 * a(ctx, err) unregister, a(ctx, err, j) register, b/a(ctx, err, tag) set/delete tag, a(ctx, XGPushClickedResult)
 * notification clicked or cleared, a(ctx, XGPushTextMessage) text message, a(ctx, k) notification shown.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.stat.store.StatCache;
import com.tencent.android.tpush.stat.store.StatStore;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public abstract void a(Context context, int error);

    public abstract void a(Context context, int error, j message);

    public abstract void a(Context context, int error, String operateName);

    public abstract void a(Context context, XGPushClickedResult result);

    public abstract void a(Context context, XGPushTextMessage message);

    public abstract void a(Context context, k result);

    public abstract void b(Context context, int error, String operateName);

    @Override
    public void onReceive(Context context, Intent intent) {
        StatStore.getInstance(context).countEvent();
        StatCache.count();
        String custom = intent.getStringExtra("custom_content");
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            String content = intent.getStringExtra("content");
            if (intent.getLongExtra("type", 1L) == 1L) a(context, new XGPushTextMessage(content, custom));
            else a(context, new k(intent.getStringExtra("title"), content));
            return;
        }
        int error = intent.getIntExtra("error", 0);
        switch (intent.getIntExtra("TPUSH.FEEDBACK", 0)) {
            case XGPushManager.FEEDBACK_REGISTER:
                a(context, error, new j(intent.getStringExtra("token")));
                break;
            case XGPushManager.FEEDBACK_UNREGISTER:
                a(context, error);
                break;
            case XGPushManager.FEEDBACK_SET_TAG:
                b(context, error, intent.getStringExtra("operate"));
                break;
            case XGPushManager.FEEDBACK_DELETE_TAG:
                a(context, error, intent.getStringExtra("operate"));
                break;
            case XGPushManager.FEEDBACK_CLICK:
                a(context, new XGPushClickedResult(intent.getIntExtra("action", 0), custom));
                break;
            default:
                break;
        }
    }
}
