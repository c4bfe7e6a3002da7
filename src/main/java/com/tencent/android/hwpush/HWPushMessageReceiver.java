/*
 * Rebroadcasts the push library's callbacks as Intents limited to this app's own package.
 * onPushMsg decodes the payload as UTF-8 text and sends it as a message broadcast with type 1.
 * onEvent parses the "pushMsg" extra as a JSON array and sends a feedback broadcast with type 2,
 * carrying message ids and any leftover fields. Both methods choose their action by probing for a
 * class at runtime. The token and push-state callbacks do nothing.
 */
package com.tencent.android.hwpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HWPushMessageReceiver extends PushReceiver {
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // Default action, kept when the class lookup below throws ClassNotFoundException.
        String pushMessageAction = "com.tencent.android.tpush.action.PUSH_MESSAGE";
        try {
            // Use the VIP action when the VIP push service class is present
            Class.forName("com.tencent.android.tpush.service.XGVipPushService");
            pushMessageAction = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
        } catch (ClassNotFoundException e) {
        }

        String content = null;
        try {
            // A null msg throws here; the exception is caught below and nothing is broadcast.
            content = new String(msg, "UTF-8");
            Log.i("PUSH.CHANNEL", "PUSH message content :" + content);

            Intent pushIntent = new Intent(pushMessageAction);
            pushIntent.putExtra("PUSH.CHANNEL", 4);
            pushIntent.putExtra("content", content);
            pushIntent.putExtra("custom_content", "");
            // Type 1 here and type 2 in onEvent let receivers tell message broadcasts from
            // feedback broadcasts.
            pushIntent.putExtra("type", Long.valueOf(1L));
            // Setting the package limits delivery to receivers inside this app.
            pushIntent.setPackage(context.getPackageName());
            context.sendBroadcast(pushIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false whether or not the broadcast was sent.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        String feedbackAction = "com.tencent.android.tpush.action.FEEDBACK";
        try {
            // Use the VIP action when the VIP push service class is present
            Class.forName("com.tencent.android.tpush.service.XGVipPushService");
            feedbackAction = "com.tencent.android.xg.vip.action.FEEDBACK";
        } catch (ClassNotFoundException e) {
        }
        try {
            // A null extras Bundle throws here, and the Throwable catch drops the whole event
            // without broadcasting.
            String pushMsg = extras.getString("pushMsg");
            Log.i("PUSH.CHANNEL", "onEvent content : " + pushMsg);
            Intent intentMessage = new Intent(feedbackAction);
            intentMessage.putExtra("TPUSH.FEEDBACK", 4);
            intentMessage.putExtra("PUSH.CHANNEL", 4);
            intentMessage.putExtra("action", 0);
            intentMessage.putExtra("type", Long.valueOf(2L));

            if (pushMsg != null && !TextUtils.isEmpty(pushMsg)) {
                // Entries without msgId or busiMsgId are passed on as custom content
                HashMap<String, String> customContent = new HashMap<String, String>();
                JSONArray array = new JSONArray(pushMsg);
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = (JSONObject) array.opt(i);
                        // The extra is overwritten by each entry, so [{"msgId":"5"},{"msgId":"7"}]
                        // leaves msgId 7; a non-numeric id throws and cancels the broadcast.
                        if (!jsonObject.isNull("msgId")) {
                            intentMessage.putExtra("msgId",
                                    Long.valueOf(jsonObject.getString("msgId")));
                        }
                        if (!jsonObject.isNull("busiMsgId")) {
                            intentMessage.putExtra("busiMsgId",
                                    Long.valueOf(jsonObject.getString("busiMsgId")));
                        }
                        if (jsonObject.isNull("msgId") && jsonObject.isNull("busiMsgId")) {
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = jsonObject.getString(key);
                                // A key repeated across entries keeps the value from the last
                                // entry.
                                customContent.put(key, value);
                            }
                        }

                    }

                }
                // Added only for a non-empty pushMsg; an empty array yields "{}".
                intentMessage.putExtra("custom_content", new JSONObject(customContent).toString());
            }
            intentMessage.putExtra("timestamps", System.currentTimeMillis() / 1000L); // seconds
            intentMessage.setPackage(context.getPackageName());
            context.sendBroadcast(intentMessage);
            // The superclass is called only after the broadcast succeeds; any earlier exception
            // skips it.
            super.onEvent(context, event, extras);
        } catch (Throwable t) {
        }
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {

    }

    @Override
    public void onPushState(Context context, boolean pushState) {

    }
}
