/*
 * Covers two attendance screens against the in-process server: the monthly swipe list reached from
 * the school tile, and the daily table opened directly after sign-in. Expected values are derived
 * from the store and the current time, so the month and clock times are computed rather than
 * fixed.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import server.Server;

/** The card swipes of a chosen month with their photo; the daily sign-in/sign-off table. */
public class AttendTest extends SchoolCase {
    @Test
    public void swipesOfAMonthWithPhoto() throws Exception {
        // Takes the first stored swipe's addtime, in seconds, so the month chosen below is that
        // swipe's month.
        long swipe = phone.server.all("swipes").get(0).getAsJsonObject().get("addtime").getAsLong();
        // Multiplying by 1000 turns seconds into the milliseconds Date expects; the pattern must
        // match the label the test taps.
        String month = new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date(swipe * 1000));
        openTile("考勤记录");
        assertEquals("AttendActivity", screen());
        run("tap tv_right", "tap " + month, "wait 500");
        assertEquals("1出勤记录", texts("tv_attend_label").get(0));
        assertEquals(Arrays.asList("0012345678", "0012345678"), texts("tv_attend_card"));
        assertEquals(Arrays.asList("36.5", "36.6"), texts("tv_attend_temp"));

        run("tap btn_attend_photo", "wait 300");
        assertEquals("AttendPhotoDetailActivity", screen());
        assertEquals("/Uploads/attend/1.png", phone.top().getIntent().getStringExtra("picUrl"));
    }

    @Test
    public void dailySignInAndSignOff() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JsonArray swipes = phone.server.all("swipes");
        // Two swipes, a minute and a second ago, are added before sign-in so the first load sees
        // them; the earlier should show as sign-in and the later as sign-off.
        swipes.add(Server.o("childid", 201, "addtime", now - 60, "temperature", "36.5", "photo", ""));
        swipes.add(Server.o("childid", 201, "addtime", now - 1, "temperature", "36.6", "photo", ""));
        signIn("13800000001", "123456");
        run("open AttendaceActivity", "wait 500");
        // Clock times are formatted in Asia/Shanghai, the zone the expected date also uses.
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.of("Asia/Shanghai"));
        // Today's row is taken to be the table's last row.
        int last = texts("sign_date").size() - 1;
        assertEquals(Instant.ofEpochSecond(now).atZone(ZoneId.of("Asia/Shanghai")).toLocalDate().toString(), texts("sign_date").get(last));
        assertEquals(hm.format(Instant.ofEpochSecond(now - 60)), texts("sign_on").get(last));
        assertEquals(hm.format(Instant.ofEpochSecond(now - 1)), texts("sign_off").get(last));
    }
}
