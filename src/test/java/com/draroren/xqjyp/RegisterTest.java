/*
 * Goes through registration with a fixed SMS code, from the sign-in screen's register link to a
 * success toast and back on Login, then signs in with the new phone and password and checks the
 * nickname saved as parentsname.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Register with an SMS code, then sign in with the new account. */
public class RegisterTest extends AppCase {
    @Test
    public void registerThenSignIn() throws Exception {
        // Set before start(), and matched by the validate code typed below.
        System.setProperty("smssdk.code", "1234");
        start();
        run("wait 3500", "tap tv_register");
        assertEquals("RegisterActivity", screen());
        run("type username 13800000077", "tap btn_get_validate", "wait 200", "type validate 1234", "type password abc123",
                "type repeat_password abc123", "type nickname 赵敏", "tap btn_register", "wait 500");
        assertEquals("注册成功", toast());
        assertEquals("Login", screen());
        run("type username 13800000077", "type password abc123", "tap btn_login", "wait 500");
        assertEquals("MainTabActivity", screen());
        assertEquals("赵敏", prefs().getString("parentsname", ""));
    }
}
