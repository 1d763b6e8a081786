/*
 * Signs in as the parent with several children, picks one, and checks the child and class ids
 * saved in the loginok preferences.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A parent with several children chooses one after signing in. */
public class ChooseBabyTest extends AppCase {
    @Test
    public void severalChildrenChooseOne() throws Exception {
        signIn("13800000002", "654321");
        assertEquals("ChooseBabyActivity", screen());
        run("tap 李小刚", "wait 300");
        assertEquals("MainTabActivity", screen());
        assertEquals(203, prefs().getInt("childrenid", -1));
        assertEquals(12, prefs().getInt("classid", -1));
    }
}
