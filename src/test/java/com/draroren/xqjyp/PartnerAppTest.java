/*
 * Checks how the partner game and reading tiles launch their apps. With both installed through the
 * shadow package manager, each tap starts the app's component with extras built from the signed-in
 * parent's id and name. Without them, the reading tile shows an install hint, and the game tile
 * either refuses without Wi-Fi or starts a view intent for its download.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The partner game and reading app open when installed; otherwise the game's download (on Wi-Fi) or a hint. */
public class PartnerAppTest extends AppCase {
    @Test
    public void installedGameAndReadingAppOpenWithTheParentsCredentials() throws Exception {
        // The game is made resolvable by registering its launcher activity, while the reading app
        // is registered as an installed package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.dsideal.gamepark", "com.dsideal.gamepark.Main"));
        PackageInfo reader = new PackageInfo();
        reader.packageName = "wawayaya.kids_iread";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(reader);
        signIn("13800000001", "123456");
        List<Intent> started = watchStarts();

        run("tap 游戏乐园", "tap 绘本阅读", "wait 500");
        assertEquals(2, started.size());
        assertEquals("com.dsideal.gamepark.Main", started.get(0).getComponent().getClassName());
        // The game extra joins the parent id 101 and the parent name with an @.
        assertEquals("101@王芳", started.get(0).getStringExtra("GameParas"));
        Intent read = started.get(1);
        assertEquals(new ComponentName("wawayaya.kids_iread", "com.wawayaya.ui.MainActivity"), read.getComponent());
        assertEquals("王芳", read.getStringExtra("username"));
        // Only the prefix is fixed; whatever follows auth101x is not checked.
        assertTrue(read.getStringExtra("authcode").startsWith("auth101x"));
        assertEquals("yzt", read.getStringExtra("target"));
    }

    @Test
    public void notInstalledTheGameDownloadsOnWifiOnly() throws Exception {
        signIn("13800000001", "123456");
        List<Intent> started = watchStarts();
        run("tap 绘本阅读");
        assertEquals("请先安装wawayaya！", toast());
        run("tap 游戏乐园");
        // With the network as first set up, the game tile gives the no-Wi-Fi text and starts
        // nothing; only after network on does it start the download.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_wifi), toast());
        assertEquals(0, started.size());
        run("network on", "tap 游戏乐园");
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals("http://files.example/Public/software/paradise.apk", started.get(0).getDataString());
    }
}
