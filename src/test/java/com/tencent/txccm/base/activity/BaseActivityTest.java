/*
 * Builds a small BaseActivity subclass under Robolectric. The subclass registers for the Home key
 * in onCreate and counts its onHomeKeyPressed calls. The test sends ACTION_CLOSE_SYSTEM_DIALOGS
 * broadcasts through the application context and drains the main looper after each one, so every
 * delivery has happened before the count is read.
 */
package com.tencent.txccm.base.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** A screen that registers for the Home key hears it only for the "homekey" reason, until it is destroyed. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class HomeScreen extends BaseActivity {
        int homePresses;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registering in onCreate means the receiver is in place once setup() returns. No
            // separate call is needed before the first broadcast.
            registerHomeKeyReceiver();
        }

        @Override
        public void onHomeKeyPressed() {
            homePresses++;
        }
    }

    @Test
    public void homeKeyReachesRegisteredScreen() {
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen screen = controller.get();
        // A close-dialogs broadcast with any other reason must not count, so the count is still 0
        // when the "homekey" broadcast follows.
        send(screen, "recentapps");
        send(screen, "homekey");
        assertEquals(1, screen.homePresses);
        // Destroying the screen has to unregister its receiver. A receiver left registered would
        // make the next "homekey" raise the count to 2.
        controller.pause().stop().destroy();
        send(screen, "homekey");
        assertEquals(1, screen.homePresses);
    }

    private static void send(HomeScreen screen, String reason) {
        screen.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        // sendBroadcast only queues delivery on the main looper. Without idle(), the count could
        // be read before onHomeKeyPressed ran.
        shadowOf(getMainLooper()).idle();
    }
}
