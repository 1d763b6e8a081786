package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Me → invite family: a wrong phone number is answered; an invite shows in the guardians list, where it can be deleted. */
public class RelationInviteTest extends AppCase {
    @Test
    public void invitesListsAndDeletes() throws Exception {
        signIn("13800000001", "123456");
        // A five-digit number gets the hint toast instead of an invite.
        run("tap 我的", "tap relations_invite", "wait 300", "type et_phone_num 12345", "tap btn_send");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invite_phone_hint), toast());
        // The chosen relationship 爷爷 shows in the list row as 13900000009(爷爷).
        run("type et_phone_num 13900000009", "tap tv_relationship", "tap 爷爷", "tap btn_send", "wait 300");
        assertEquals("邀请已发送", toast());

        run("tap btn_invite", "wait 300");
        assertEquals("RelationListActivity", screen());
        assertEquals("13900000009(爷爷)", ((TextView) phone.find("13900000009(爷爷)")).getText().toString());
        run("tap btn_delete", "wait 300");   // the first guardian (list order 1) has no delete button
        assertEquals("删除成功", toast());
        assertNull(phone.find("13900000009(爷爷)"));
        // Deleting the invite must leave the first guardian's row shown.
        assertEquals(View.VISIBLE, phone.find("张伟(爸爸)").getVisibility());
    }
}
