package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J34: Me → avatar: edit the parent's and the child's information, and the child's avatar. */
public class ProfileEditTest extends AppCase {
    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    @Test
    public void editsParentAndChildInfo() throws Exception {
        signIn("13800000001", "123456");
        run("tap 我的", "tap iv_child_avatar", "wait 500", "tap tr_parent_name");
        edit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("");
        run("tap 确定", "tap tr_parent_name");            // an empty name keeps the old one
        assertEquals("王芳", edit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getText().toString());
        edit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("王芳芳");
        run("tap 确定", "tap tv_right2", "wait 300");
        assertEquals("修改成功", toast());
        assertEquals("王芳芳", prefs().getString("parentsname", ""));
        assertEquals("王芳芳", phone.server.find("parents", p -> p.get("id").getAsInt() == 101).get("name").getAsString());

        run("tap 宝宝资料", "tap tr_sex", "tap 女", "tap tv_right2", "wait 300");
        assertEquals("修改成功", toast());
        assertEquals(0, phone.server.find("children", c -> c.get("id").getAsInt() == 201).get("sex").getAsInt());
        assertEquals("张小明", prefs().getString("childrenname", ""));
    }

    @Test
    public void changesChildAvatar() throws Exception {
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "kid.png");
        pic.getParentFile().mkdirs();
        Files.write(pic.toPath(), Files.readAllBytes(new File("src/main/res/drawable/default_avatar.png").toPath()));
        signIn("13800000001", "123456");
        String before = prefs().getString("childavatar", "");
        run("tap 我的", "tap iv_child_avatar", "wait 500", "tap iv_baby_avatar", "tap kid.png");
        // the system's crop screen (another app) writes the cropped picture where it was asked to
        Activity a = phone.top();
        assertEquals("ModifyUserInfoActivity", screen());
        File crop = ReflectionHelpers.getField(a, "cropFile");
        Files.copy(pic.toPath(), crop.toPath());
        shadowOf(a).callOnActivityResult(2, Activity.RESULT_OK, new android.content.Intent());
        run("wait 500");
        assertEquals("头像修改成功", toast());
        assertNotEquals(before, prefs().getString("childavatar", ""));
        assertEquals(prefs().getString("childavatar", ""),
                phone.server.find("children", c -> c.get("id").getAsInt() == 201).get("avatar").getAsString());
    }
}
