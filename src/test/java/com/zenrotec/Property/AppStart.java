/*
 * Starts the app as AppTestBase does, from the launcher, then follows the screens the app itself
 * starts and prints each one's visible text and latest toast. Login and the module tap happen only
 * when the matching system properties are set and the expected screen was reached.
 */
package com.zenrotec.Property;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.zenrotec.Property.Activity.Login;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command, not a test (surefire runs it only when named): starts the server
 * stand-in, runs the app from its launcher activity and prints each screen it reaches. With
 * -Dphone and -Dpassword it logs in; with -Dopen it then taps the Home module of that name.
 */
public class AppStart extends AppTestBase {

    @Test
    public void run() {
        // As a user who allowed the camera and storage, which some modules ask for first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Splash moves on by itself; next waits for the screen it starts.
        Activity screen = launch();
        print(screen);
        screen = next("the screen after Splash");
        print(screen);
        String phone = System.getProperty("phone");
        // Logs in only when a phone is given and Splash led to Login rather than somewhere else.
        if (phone != null && screen instanceof Login) {
            if (screen.findViewById(R.id.btn_agree).isShown()) {
                click(screen, R.id.btn_agree);
            }
            type(screen, R.id.et_username, phone);
            // A missing password property types an empty password.
            type(screen, R.id.et_password, System.getProperty("password", ""));
            click(screen, R.id.rb_agree);
            click(screen, R.id.btn_login);
            screen = next("Home");
            print(screen);
        }
        String open = System.getProperty("open");
        // Only a screen holding the module grid, Home, can open a module by name.
        if (open != null && screen.findViewById(R.id.gv_functions) != null) {
            tapModule(screen, open);
            print(next(open));
        }
    }

    private static void print(Activity screen) {
        // Let the screen's first requests come back before reading it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + screen.getClass().getName());
        System.out.println(AppTestBase.text(screen.getWindow().getDecorView()));
        System.out.println("(toast: " + toast() + ")");
    }
}
