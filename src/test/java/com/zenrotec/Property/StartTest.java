package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenrotec.Property.Activity.Login;

import org.junit.Test;

/** The app's start: Splash, Login and Home against the stand-in. */
public class StartTest extends AppTestBase {

    @Test
    public void noStoredLoginOpensLogin() {
        launch();
        Activity next = next("Login");
        assertEquals(Login.class, next.getClass());
    }
}
