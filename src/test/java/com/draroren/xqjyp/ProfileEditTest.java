/*
 * Edits profile data from the Me tab's avatar screen: the parent's name through a text dialog, the
 * child's sex, and the child's avatar through a picked and cropped picture. Each change is checked
 * in the toast, the shared preferences and the server record with the matching id.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Me → avatar: edit the parent's and the child's information, and the child's avatar. */
public class ProfileEditTest extends AppCase {
    /**
     * Depth-first search for the first EditText under a view, taking children in index order; it
     * returns null when there is none, so callers that use the result at once fail with a
     * NullPointerException.
     */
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
        // The latest dialog's input is reached by walking its window's decor view.
        edit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("");
        // Reopening the dialog after confirming an empty name shows whether the old name was kept.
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
        // Changing the child's sex leaves the stored child name as it was.
        assertEquals("张小明", prefs().getString("childrenname", ""));
    }

    @Test
    public void changesChildAvatar() throws Exception {
        // The picture is offered to the picker before sign-in and tapped later by its file name.
        run("picture src/main/res/drawable/default_avatar.png");
        signIn("13800000001", "123456");
        String before = prefs().getString("childavatar", "");
        // pick the picture; the phone's crop screen writes it, 250 x 250, where the app asked
        run("tap 我的", "tap iv_child_avatar", "wait 500", "tap iv_baby_avatar", "tap default_avatar.png", "wait 500");
        assertEquals("ModifyUserInfoActivity", screen());
        // The crop output path is read from the activity's cropFile field, and the decoded image
        // must be 250 pixels wide.
        File crop = ReflectionHelpers.getField(phone.top(), "cropFile");
        assertEquals(250, BitmapFactory.decodeFile(crop.getPath()).getWidth());
        assertEquals("头像修改成功", toast());
        // The stored avatar must change and must match the server record for child 201.
        assertNotEquals(before, prefs().getString("childavatar", ""));
        assertEquals(prefs().getString("childavatar", ""),
                phone.server.find("children", c -> c.get("id").getAsInt() == 201).get("avatar").getAsString());
    }
}
