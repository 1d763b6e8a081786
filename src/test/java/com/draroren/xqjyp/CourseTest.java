package com.draroren.xqjyp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Course selection: the courses (a full one marked), register and cancel; a full course takes no one. */
public class CourseTest extends SchoolCase {
    @Test
    public void registerThenCancel() throws Exception {
        openTile("选课");
        assertEquals("ZxChooseCourseActivity", screen());
        assertEquals(asList("美术班", "轮滑班"), texts("tv_course_title"));
        // only the full course shows the label
        assertEquals(asList("已满"), texts("tv_course_status"));

        run("tap 美术班", "wait 300");
        assertEquals("ZxCourseDetailActivity", screen());
        // The button's text tracks the registration state: 报名 → 取消报名 → 报名.
        assertEquals(asList("报名"), texts("btn_subscribe"));
        run("tap btn_subscribe", "wait 300");
        assertEquals("报名成功", toast());
        assertEquals(asList("取消报名"), texts("btn_subscribe"));
        run("tap btn_subscribe", "wait 300");
        assertEquals("已取消报名", toast());
        assertEquals(asList("报名"), texts("btn_subscribe"));

        // a full course takes no one
        run("back", "wait 300", "tap 轮滑班", "wait 300");
        assertEquals(asList("人数已满"), texts("btn_subscribe"));
        run("tap btn_subscribe", "wait 300");
        // Index 1 of the server's courses is the full one. Its single registration is still one
        // after the tap.
        assertEquals(1, phone.server.all("courses").get(1).getAsJsonObject().getAsJsonArray("registered").size());
    }
}
