/*
 * Drives the account pages of MainActivity's navigation graph against the StandIn server, which is
 * started once for the class. The pages cover logging out, changing the password with an SMS code,
 * and pausing the service. open() writes a login keyed by a skey chosen per test, builds the main
 * page and navigates to the wanted page, so each server event can be matched to one test by that
 * skey. await() polls the main looper until a condition holds, since replies arrive on background
 * threads.
 */
package com.tencent.fit.ccm.business.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.navigation.fragment.NavHostFragment;

import com.tencent.fit.ccm.R;
import com.tencent.fit.ccm.business.login.LoginActivity;
import com.tencent.fit.ccm.business.main.MainActivity;
import com.tencent.txccm.appsdk.business.model.UserCertInfo;
import com.tencent.txccm.base.utils.CommonUtils;
import com.tencent.txccm.base.utils.PreferenceUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ccm.cert.CertStore;
import standin.StandIn;

/** J10: the account pages of the main graph: log out, and change password with its SMS step. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @BeforeClass
    public static void server() throws Exception {
        // Started once for all tests. The event log is shared, so each test looks for texts that
        // carry its own skey.
        StandIn.start();
    }

    /**
     * Up to 100 rounds of 50 ms sleeps, about 5 seconds, then one last check of the condition, so
     * a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The main page, logged in with the given skey, moved on to the given page of its graph. */
    private static View open(String skey, int page) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "user", "open_id", "account-open-id");
        PreferenceUtils.putString(app, "user", "app_skey", skey);
        // The phone token is derived from the skey, so each test's token differs as well.
        PreferenceUtils.putString(app, "common", "phone_login_token", "token-" + skey);
        PreferenceUtils.putString(app, "common", "current_phone", "13800000000");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // One idle lets the navigation commit, so the primary navigation fragment is already the
        // new page when its view is taken.
        host.getNavController().navigate(page);
        shadowOf(Looper.getMainLooper()).idle();
        return host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
    }

    /**
     * Clicks confirm and runs the queued main-thread work. This is enough when the result is a
     * toast shown on the main thread.
     */
    private static void confirm(View page) {
        page.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logOutEndsTheSessionAndShowsLogin() throws Exception {
        View page = open("logout-skey", R.id.accountSettingFragment);
        page.findViewById(R.id.btn_logout).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The login info is cleared just before the login page is started, on the reply's thread: wait for both.
        await(() -> PreferenceUtils.getString(app, "user", "app_skey", "").isEmpty()
                && shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(StandIn.events().contains("logout for logout-skey"));
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordChecksTheCodeAndBothEntriesAndReturnsToTheAccountPage() throws Exception {
        View settings = open("pwd-skey", R.id.accountSettingFragment);
        settings.findViewById(R.id.change_pwd_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The context of the settings view is the hosting MainActivity, which is needed to reach
        // the change-password page after navigating.
        MainActivity activity = (MainActivity) settings.getContext();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        View page = host.getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        page.findViewById(R.id.send_verify_code).performClick();
        await(() -> {
            // A failing read of the event log counts as not done yet and does not end the wait.
            try { return StandIn.events().contains("account sms code"); } catch (Exception e) { return false; }
        });
        // Takes the last code in the log, since other codes may have been logged before. The page
        // must accept the most recent one.
        Matcher code = Pattern.compile("account sms code (\\d+)").matcher(StandIn.events());
        String last = null;
        while (code.find()) last = code.group(1);
        ((EditText) page.findViewById(R.id.verify_code_input)).setText(last);
        page.findViewById(R.id.btn_next_step).performClick();
        View pwdPage = page.findViewById(R.id.pwd_container);
        // The password entries become visible only after the next-step click has been handled.
        await(() -> pwdPage.getVisibility() == View.VISIBLE);

        EditText pwd = page.findViewById(R.id.pwd_input), again = page.findViewById(R.id.pwd_input_ag);
        // Unequal entries fail first with the not-same toast. Equal entries of 5 characters then
        // fail with the password-rule toast, and 6 characters pass.
        pwd.setText("abc123");
        again.setText("abc124");
        confirm(page);
        assertEquals(page.getContext().getString(R.string.input_pwd_not_same), ShadowToast.getTextOfLatestToast());
        pwd.setText("abc12");
        again.setText("abc12");
        confirm(page);
        assertEquals(page.getContext().getString(R.string.validate_pwd_tip), ShadowToast.getTextOfLatestToast());
        pwd.setText("abc123");
        again.setText("abc123");
        // Clicked without idling, because the accepted password goes to the server and is awaited
        // through its event.
        page.findViewById(R.id.btn_confirm).performClick();
        await(() -> {
            try { return StandIn.events().contains("change password for pwd-skey"); } catch (Exception e) { return false; }
        });
        // On success the page pops back to accountSettingFragment. Its back-stack entry reaching
        // RESUMED shows that it is on top again.
        await(() -> host.getNavController().getBackStackEntry(R.id.accountSettingFragment).getLifecycle().getCurrentState()
                == Lifecycle.State.RESUMED);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseClearsTheCertificatesAndReturnsToTheMainPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A user certificate is stored for the account's open id first, so the final null check
        // proves that pausing removed it.
        CertStore.getInstance().initStorage(app, "account-open-id", CommonUtils.getDeviceUuid(app), "");
        CertStore.getInstance().saveUserCert(new UserCertInfo("cn", "cert", new byte[]{1, 2, 3}), "account-open-id");
        View page = open("pause-skey", R.id.pauseServiceFragment);
        page.findViewById(R.id.btn_pause_use).performClick();
        await(() -> {
            try { return StandIn.events().contains("pause for pause-skey"); } catch (Exception e) { return false; }
        });
        // Moves the main looper's clock 1.1 seconds ahead, so that work posted with a delay after
        // the reply, such as the return to the main page, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        MainActivity activity = (MainActivity) page.getContext();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertEquals(R.id.mainFragment, host.getNavController().getCurrentDestination().getId());
        assertNull(CertStore.getInstance().getUserCert("account-open-id"));
    }
}
