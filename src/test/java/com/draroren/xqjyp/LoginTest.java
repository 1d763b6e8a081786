/*
 * Signs in through signIn and checks the screen it lands on, the toast it shows and what it leaves
 * in the shared preferences read by prefs().
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Sign in with phone and password; an empty field and a wrong password are each answered. */
public class LoginTest extends AppCase {
    @Test
    public void oneChildGoesToMainTabs() throws Exception {
        signIn("13800000001", "123456");
        assertEquals("MainTabActivity", screen());
        // A successful sign-in stores the parent's id, the child's name and the class id; the -1
        // default makes a missing classid fail rather than match by chance.
        assertEquals("101", prefs().getString("parentsid", ""));
        assertEquals("张小明", prefs().getString("childrenname", ""));
        assertEquals(11, prefs().getInt("classid", -1));
    }

    @Test
    public void emptyPasswordIsAnswered() throws Exception {
        signIn("13800000001", "");
        assertEquals("Login", screen());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.input_password), toast());
    }

    @Test
    public void wrongPasswordIsAnswered() throws Exception {
        signIn("13800000001", "111111");
        assertEquals("Login", screen());
        assertEquals("密码错误", toast());
        // The empty default shows that nothing was stored for a refused password.
        assertEquals("", prefs().getString("parentsid", ""));
    }
}
