package com.draroren.xqjyp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;

import org.junit.Test;

/** Leave requests: the child's list, a new request (every field required, start not after end), revoke. */
public class LeaveTest extends SchoolCase {
    @Test
    public void newRequestThenRevoke() throws Exception {
        openTile("请假");
        assertEquals("AskForLeaveActivity", screen());
        assertEquals(asList("感冒发烧"), texts("tv_leave_content"));

        run("tap tv_right", "wait 300");
        assertEquals("AddLeaveActivity", screen());
        run("tap btn_post_leave");
        assertEquals("请完整填写全部请假内容", toast());

        // Every field is required, so the type is chosen first.
        run("tap ll_btn_leave_choose_type", "tap 事假");
        // start on the next day, end today: refused
        run("tap ll_btn_leave_choose_start_time");
        // Only the start moves one day on. The end keeps the dialog's date, so the start is after
        // the end and the request is refused.
        shiftDays(1);
        run("tap 确定", "tap ll_btn_leave_choose_end_time", "tap 确定", "type et_leave_content 家里有事", "tap btn_post_leave");
        assertEquals("时间选择错误，请确认！", toast());
        assertEquals("AddLeaveActivity", screen());

        // end two days on
        run("tap ll_btn_leave_choose_end_time");
        // The end moves two days on from the date it shows, which puts it after the start.
        shiftDays(2);
        run("tap 确定", "tap btn_post_leave", "wait 500");
        assertEquals("请假申请已提交", toast());
        assertEquals("AskForLeaveActivity", screen());
        // The newest request is listed first.
        assertEquals(asList("家里有事", "感冒发烧"), texts("tv_leave_content"));
        assertEquals(asList("事假", "病假"), texts("tv_leave_type"));

        // a waiting request can be revoked from its detail
        run("tap 家里有事", "wait 300", "tap 撤销请假", "wait 500");
        assertEquals("已撤销", toast());
        // Only the new request is revoked. The older one is still waiting.
        assertEquals(asList("已撤销", "待审批"), texts("tv_leave_status"));
    }

    /** Moves the date of the shown date-and-time dialog by that many days. */
    private void shiftDays(int days) {
        // The dialog's DatePicker is found from the 确定 button's root view.
        DatePicker date = datePicker(phone.find("确定").getRootView());
        Calendar c = Calendar.getInstance();
        // The month is 0-based in both DatePicker and Calendar, so it passes straight through. add
        // rolls over months and years, e.g. Jan 31 plus 2 days is Feb 2.
        c.set(date.getYear(), date.getMonth(), date.getDayOfMonth());
        c.add(Calendar.DAY_OF_MONTH, days);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The search is depth-first and the first match wins. It returns null when there is none, and
     * shiftDays would then throw.
     */
    private static DatePicker datePicker(View v) {
        if (v instanceof DatePicker) return (DatePicker) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            DatePicker d = datePicker(((ViewGroup) v).getChildAt(i));
            if (d != null) return d;
        }
        return null;
    }
}
