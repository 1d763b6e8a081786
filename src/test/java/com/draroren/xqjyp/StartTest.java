/*
 * Seeds or leaves empty the saved phone and password, starts the app and waits out the splash.
 * Accepted credentials reach the main tabs and store the nursery name and child id from the
 * server, nothing saved reaches Login, and a wrong saved password reaches Login with the error
 * toast.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The 3-2-1 splash, silent re-login with the saved phone and password, else the sign-in screen. */
public class StartTest extends AppCase {
    @Test
    public void savedLoginOpensMainTabs() throws Exception {
        prefs().edit().putString("parentstel", "13800000001").putString("parentspwd", "123456").apply();
        start();
        assertEquals("Splash", screen());
        run("wait 3500");
        assertEquals("MainTabActivity", screen());
        assertEquals("阳光幼儿园", prefs().getString("nurseryName", ""));
        assertEquals(201, prefs().getInt("childrenid", -1));
    }

    @Test
    public void nothingSavedOpensLogin() throws Exception {
        start();
        run("wait 3500");
        assertEquals("Login", screen());
    }

    @Test
    public void rejectedLoginOpensLogin() throws Exception {
        prefs().edit().putString("parentstel", "13800000001").putString("parentspwd", "changed").apply();
        start();
        run("wait 3500");
        assertEquals("Login", screen());
        assertEquals("密码错误", toast());
    }
}
