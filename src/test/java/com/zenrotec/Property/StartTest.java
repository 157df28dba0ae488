/*
 * Drives the app from Splash through Login, the privacy policy and Home with Robolectric. It
 * checks which screen each step starts, the toast Login shows for each refused input, Home's
 * module grid and banner, and the two-step Back that quits. Every login-based test goes through
 * loginScreen, which launches the app and dismisses the privacy overlay when it shows. logIn
 * builds on it by typing the credentials, ticking the agreement and waiting for Home's grid to
 * fill. Tests that launch twice rely on the login that the first run stored.
 */
package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.zenrotec.Property.Activity.Contacts.Contacts;
import com.zenrotec.Property.Activity.Home;
import com.zenrotec.Property.Activity.Login;
import com.zenrotec.Property.Activity.Notification.NotificationDetails;
import com.zenrotec.Property.Activity.PrivacyPolicy;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

/** The app's start: Splash, Login, Privacy policy and Home against the stand-in. */
public class StartTest extends AppTestBase {

    @Test
    public void noStoredLoginOpensLogin() {
        launch();
        // With no stored login, the splash hands straight to Login.
        assertEquals(Login.class, next("Login").getClass());
    }

    @Test
    public void loginShowsTheUsersModulesAndBanner() {
        Home home = logIn("13800000002", "123456");
        String modules = text(home.findViewById(R.id.gv_functions));
        // The grid's text must hold 通讯录 and 工单, and must not hold 抄表, for this account.
        assertTrue(modules, modules.contains("通讯录") && modules.contains("工单"));
        assertFalse(modules, modules.contains("抄表"));
        ConvenientBanner<?> banner = home.findViewById(R.id.convenientBanner);
        // The banner counts as loaded once it has any text, or once its first child, the page
        // container, holds a view.
        waitFor("banner pages", () -> text(banner).length() > 0 || ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0);
    }

    @Test
    public void loginIsRefusedAsTheCodeChecks() {
        Activity login = loginScreen();
        type(login, R.id.et_username, "13800000001");
        // Login runs its checks in a fixed order, and each one stops the login: the agreement
        // tick, an empty password, the phone's format, then the server's answer. Each block below
        // clears the earlier check so that the next one fires.
        click(login, R.id.btn_login);
        assertTrue(toast(), toast().contains("隐私政策"));

        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        assertEquals("请输入登录密码", toast());

        // 12800000001 has eleven digits and is still refused, so the phone check looks at more
        // than length.
        type(login, R.id.et_username, "12800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_login);
        assertEquals("请输入有效电话号码", toast());

        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // The server's refusal arrives later, so the toast is polled for instead of read at once.
        waitFor("the refusal", () -> "用户名或密码不正确".equals(toast()));
        // No activity was started, so a refused login leaves the user on Login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void storedLoginOpensHomeAfterTheTokenCheck() {
        // The first login stores the account, so the second launch must reach Home rather than
        // Login.
        logIn("13800000003", "123456");
        launch();
        Activity next = next("Home");
        assertEquals(Home.class, next.getClass());
        waitFor("modules", () -> text(next.findViewById(R.id.gv_functions)).contains("通讯录"));
    }

    @Test
    public void privacyPolicyOpensFromLogin() {
        Activity login = loginScreen();
        click(login, R.id.tv_privacy_policies);
        Activity policy = next("privacy policy");
        assertEquals(PrivacyPolicy.class, policy.getClass());
        assertTrue(text(policy.getWindow().getDecorView()).contains("隐私政策"));
    }

    @Test
    public void homeOpensAModuleAndABannerAndQuitsOnTheSecondBack() {
        Home home = logIn("13800000002", "123456");
        GridView grid = home.findViewById(R.id.gv_functions);
        int contacts = position(grid, "通讯录");
        // The tile is found by its text through position(), so the test does not depend on the
        // order of the grid.
        grid.performItemClick(grid.getChildAt(contacts), contacts, contacts);
        assertEquals(Contacts.class, next("Contacts").getClass());

        ConvenientBanner<?> banner = home.findViewById(R.id.convenientBanner);
        // The banner's first child holds the pages; its first page is clicked once it exists and
        // opens NotificationDetails.
        waitFor("banner pages", () -> ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(NotificationDetails.class, next("banner details").getClass());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first Back only shows the exit hint toast and keeps Home open.
        home.dispatchKeyEvent(back);
        assertEquals(home.getString(R.string.home_exit_app), toast());
        assertFalse(home.isFinishing());
        // The second Back calls System.exit. A SecurityManager that refuses only exit turns that
        // call into an exception the test can catch, so the test JVM survives. checkPermission is
        // overridden empty so that every other check still passes.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.dispatchKeyEvent(back);
            fail("the second Back should quit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is restored in finally, so later tests do not have their exits
            // blocked.
            System.setSecurityManager(previous);
        }
        // The exit threw and nothing after it ran, so Home was finished before System.exit was
        // reached.
        assertTrue(home.isFinishing());
    }

    /**
     * Returns the index of the first grid child whose text contains name. Only children that are
     * currently laid out are searched, and a missing name fails the test with the whole grid's
     * text.
     */
    private static int position(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i)).contains(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not on Home: " + text(grid));
    }

    /** Splash, then Login with the privacy overlay agreed. */
    static Activity loginScreen() {
        launch();
        Activity login = next("Login");
        View agree = login.findViewById(R.id.btn_agree);
        // The overlay may already be gone on a later launch, so its agree button is clicked only
        // while it shows.
        if (agree.isShown()) {
            agree.performClick();
        }
        return login;
    }

    /** Logs in through the Login screen and waits for Home's modules. */
    static Home logIn(String phone, String password) {
        Activity login = loginScreen();
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        // rb_agree is Login's own agreement tick, separate from the overlay's btn_agree; without
        // it the privacy toast stops the login.
        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        Home home = (Home) next("Home");
        // Home's grid fills only after the login reply, so the helper waits until it has children
        // before returning.
        waitFor("modules", () -> ((GridView) home.findViewById(R.id.gv_functions)).getChildCount() > 0);
        return home;
    }
}
