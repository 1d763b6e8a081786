/*
 * Opens the growth-evaluation tile, checks the two category titles, and checks the web address
 * handed to the second category's page.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** The evaluation categories; tapping one opens its evaluation page. */
public class EvaluationTest extends SchoolCase {
    @Test
    public void categoriesAndPage() throws Exception {
        openTile("成长评价");
        assertEquals("EvaluationActivity", screen());
        assertEquals(Arrays.asList("语言发展", "社会交往"), texts("title"));

        run("tap 社会交往", "wait 300");
        assertEquals("EvaluationDetailActivity", screen());
        // The address ends in the category id, 2 for the second entry.
        assertEquals("http://server.example/page/evaluation/2", phone.top().getIntent().getStringExtra("url"));
    }
}
