/*
 * Walks the Me tab's settings rows as the signed-in parent and checks each by its effect: the ring
 * label, the toast and the mode read back through DateUtil; a file planted under
 * AppConstants.audioDir that the cache clear removes; an install-type intent after the update
 * dialog; and the About version text. For the password it checks the saved parentspwd, an empty
 * parentsid after sign-out, and a sign-in that accepts only the new password.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.draroren.xqjyp.config.AppConstants;
import com.draroren.xqjyp.util.DateUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The Me tab's settings: ring mode, clear cache, update check and download, about, change password, sign out. */
public class SettingsTest extends AppCase {
    /**
     * Resolves an app string so toasts are compared with the app's own text.
     */
    private String s(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    @Test
    public void ringModeCacheUpdateAndAbout() throws Exception {
        signIn("13800000001", "123456");
        run("tap 我的", "tap tr_ring", "tap 振动");
        assertEquals("振动", ((TextView) phone.find("tv_ring")).getText().toString());
        assertEquals(s(R.string.vibrate_mode), toast());
        assertEquals(1, DateUtil.getRingMode(RuntimeEnvironment.getApplication()));

        File kept = new File(AppConstants.audioDir, "story.mp3");
        kept.getParentFile().mkdirs();
        // createNewFile returning true proves the file was not there before, so its absence after
        // 确定 is the clear's effect.
        assertTrue(kept.createNewFile());
        run("tap emptyCache", "tap 确定");
        assertEquals(s(R.string.config_clear_cache_succ), toast());
        assertFalse(kept.exists());

        List<Intent> started = watchStarts();
        run("tap tr_update", "wait 300", "tap 确定", "wait 1000");
        assertEquals(1, started.size());
        assertEquals("application/vnd.android.package-archive", started.get(0).getType());
        // With the first release record gone, the same check must answer with already_new_version
        // instead.
        phone.server.all("releases").remove(0);
        run("tap tr_update", "wait 300");
        assertEquals(s(R.string.already_new_version), toast());

        run("tap about", "wait 300");
        assertEquals("About", screen());
        assertEquals("幼儿宝家长版 版本1.0", ((TextView) phone.find("tv_version")).getText().toString());
    }

    @Test
    public void changePasswordThenSignOutAndBackIn() throws Exception {
        signIn("13800000001", "123456");
        run("tap 我的", "tap tr_motify_pass", "tap tv_right");
        assertEquals(s(R.string.old_pwd_empty), toast());
        run("type et_old_pwd 123456", "type et_new_pwd 888888", "type et_confirm_pwd 888889", "tap tv_right");
        assertEquals(s(R.string.pwd_not_same), toast());
        run("type et_confirm_pwd 888888", "tap tv_right", "wait 300");
        assertEquals("密码修改成功", toast());
        assertEquals("MainTabActivity", screen());
        assertEquals("888888", prefs().getString("parentspwd", ""));

        run("tap tr_logout", "wait 300");
        assertEquals("Login", screen());
        assertEquals("", prefs().getString("parentsid", ""));
        run("type username 13800000001", "type password 123456", "tap btn_login", "wait 300");
        // The old password must now fail, and the new one below must work.
        assertEquals("密码错误", toast());
        run("type password 888888", "tap btn_login", "wait 500");
        assertEquals("MainTabActivity", screen());
    }
}
