/*
 * Robolectric tests of the app's first screen. launch grants five permissions, starts
 * SplashActivity, lets the main looper run one second of simulated time, and then builds the
 * activity the splash started. The two tests differ only in whether login values are stored in the
 * "user" preferences first. StartApp, CityListTest's siblings and StartApp's screenshot run all
 * rely on launch behaving this way.
 */
package com.tencent.fit.ccm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tencent.fit.ccm.business.SplashActivity;
import com.tencent.fit.ccm.business.login.LoginActivity;
import com.tencent.fit.ccm.business.main.MainActivity;
import com.tencent.txccm.base.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** J1: the launcher splash routes to the login screen, or with a stored login to the main page. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the manifest's launcher as a person would (permissions granted) and returns the screen it routes to. */
    static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The grant is made before the splash is built, so any permission check during its setup
        // already passes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the paused main looper forward one second, so tasks posted with delays up to that
        // long run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Checks that the splash finished itself when it started the next screen, so it isn't left
        // underneath it.
        assertEquals(true, splash.isFinishing());
        // Builds the started activity from the very intent the splash sent, so it sees that
        // intent's extras; setup takes it through create, start and resume.
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent names its target by class name; an unknown name fails the test with an
            // AssertionError instead of a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void withoutLoginShowsLogin() {
        // With no login stored, the splash is expected to route to LoginActivity.
        assertEquals(LoginActivity.class, launch().getClass());
    }

    @Test
    public void withStoredLoginShowsMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Both open_id and app_skey are stored before launch; no case here stores only one of
        // them.
        PreferenceUtils.putString(app, "user", "open_id", "open-id-1");
        PreferenceUtils.putString(app, "user", "app_skey", "skey-1");
        assertEquals(MainActivity.class, launch().getClass());
    }
}
