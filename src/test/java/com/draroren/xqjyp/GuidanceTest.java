package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The Guidance tab's grid opens parent school, stories and evaluation. */
public class GuidanceTest extends AppCase {
    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        signIn("13800000001", "123456");
        run("tap 指导");
        // parent school comes last: its first back only moves the focus off its tab strip (the host is not in touch mode)
        String[][] entries = {{"故事汇", "StoryActivity"}, {"测评", "EvaluationActivity"}, {"育儿指导", "ParentSchoolActivity"}};
        for (String[] e : entries) {
            // Each round must start from the tab host, or the next label would not be found.
            assertEquals("MainTabActivity", screen());
            assertNotNull(phone.find(e[0]));
            run("tap " + e[0], "wait 300");
            assertEquals(e[1], screen());
            // The label tapped is passed on as the screen's title extra.
            assertEquals(e[0], phone.top().getIntent().getStringExtra("title"));
            run("back", "wait 300");
        }
    }
}
