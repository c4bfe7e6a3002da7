/*
 * Stand-in for the push SDK (com.tencent.android.tpush), the maker's and not served. Registration makes a token
 * for this device and app, keeps it with the tags set for it (prefs "tpush_stand_in"), and tells the app's
 * XGPushBaseReceiver of each result by a broadcast for its package, as the push service would.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class XGPushManager {
    public interface RegisterCallback {
        void onRegistered(String token);
    }

    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    static final int FEEDBACK_REGISTER = 1, FEEDBACK_UNREGISTER = 2, FEEDBACK_SET_TAG = 3, FEEDBACK_CLICK = 4,
            FEEDBACK_DELETE_TAG = 5;

    private XGPushManager() {
    }

    static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("tpush_stand_in", Context.MODE_PRIVATE);
    }

    /** Registers this app: the stored token, or a new one, is handed to the callback and to the receiver. */
    public static void registerPush(Context context, RegisterCallback callback) {
        String token = getToken(context);
        if (token.isEmpty()) {
            // The token is made locally from a random UUID without dashes and kept in preferences.
            // The real push SDK obtains its token from the push service.
            token = UUID.randomUUID().toString().replace("-", "");
            store(context).edit().putString("token", token).commit();
        }
        if (callback != null) callback.onRegistered(token);
        feedback(context, FEEDBACK_REGISTER, 0).putExtra("token", token).let(context);
    }

    public static String getToken(Context context) {
        return store(context).getString("token", "");
    }

    /** The tags set for the current token. */
    public static Set<String> getTags(Context context) {
        return new HashSet<>(store(context).getStringSet("tags_" + getToken(context), new HashSet<>()));
    }

    static void changeTag(Context context, String tag, boolean add) {
        Set<String> tags = getTags(context);
        if (add) tags.add(tag);
        else tags.remove(tag);
        store(context).edit().putStringSet("tags_" + getToken(context), tags).commit();
        feedback(context, add ? FEEDBACK_SET_TAG : FEEDBACK_DELETE_TAG, 0).putExtra("operate", tag).let(context);
    }

    static Feedback feedback(Context context, int kind, int error) {
        return new Feedback(new Intent(ACTION_FEEDBACK).setPackage(context.getPackageName())
                .putExtra("TPUSH.FEEDBACK", kind).putExtra("error", error));
    }

    /** A result broadcast being built. */
    static final class Feedback {
        final Intent intent;

        Feedback(Intent intent) {
            this.intent = intent;
        }

        Feedback putExtra(String name, String value) {
            intent.putExtra(name, value);
            return this;
        }

        void let(Context context) {
            context.sendBroadcast(intent);
        }
    }
}
