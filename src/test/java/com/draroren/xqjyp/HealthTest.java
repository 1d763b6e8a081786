/*
 * Checks the health records screen twice: once following the seeded record to its detail and
 * attachment, and once with two extra records added straight to the store to reach the refusal
 * toasts.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;

import org.junit.Test;

import server.Server;

/** Health records, a record's detail and its attachment; records without data or attachment are answered. */
public class HealthTest extends SchoolCase {
    @Test
    public void recordDetailAndAttachment() throws Exception {
        openTile("健康档案");
        assertEquals("HealthActivity", screen());
        assertEquals("秋季体检", texts("tv_health_name").get(0));

        run("tap ll_btn_check", "wait 300");
        assertEquals("HealthDetailActivity", screen());
        // Each value is shown with its label, and height and weight also with their units.
        assertEquals("身高：110 cm", texts("tv_health_height").get(0));
        assertEquals("体重：19 kg", texts("tv_health_weight").get(0));
        assertEquals("体检描述：身体健康", texts("tv_health_content").get(0));

        run("tap btn_check_attach", "wait 300");
        assertEquals("BaseWebViewActivity", screen());
        // The attachment opens as a full address on the test server's host.
        assertEquals("http://server.example/Uploads/health/1.png", phone.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void recordsWithoutDataOrAttachment() throws Exception {
        JsonArray health = phone.server.all("health");
        // A record with empty content, height and weight counts as having no data.
        health.add(Server.o("id", 3, "childid", 201, "health_name", "视力检查", "addtime", 1765000000, "content", "", "height", "", "weight", "", "report_url", ""));
        health.add(Server.o("id", 4, "childid", 201, "health_name", "牙齿检查", "addtime", 1765000000, "content", "牙齿健康", "height", "110", "weight", "19", "report_url", ""));
        openTile("健康档案");
        assertEquals("视力检查", texts("tv_health_name").get(1));
        // Row 1 holds the empty record, so the screen stays put and only the toast appears.
        tapNth("ll_btn_check", 1);
        assertEquals("HealthActivity", screen());
        assertEquals("尚未录入数据!", toast());

        // This row has data, so its detail opens, but its report_url is empty, so the attachment
        // button only toasts.
        tapNth("ll_btn_check", 0);
        assertEquals("HealthDetailActivity", screen());
        run("tap btn_check_attach", "wait 300");
        assertEquals("HealthDetailActivity", screen());
        assertEquals("暂无体检附件！", toast());
    }
}
