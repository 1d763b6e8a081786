/*
 * Follows a parent from the Messages tab to the teacher list, dials the kindergarten, then chats
 * with a teacher and checks the message is kept: it shows in the chat, in the conversation list
 * after two backs, and again when that conversation is reopened.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

/** The Messages tab: teachers and contacts, chat with a teacher (kept in the conversation list), call. */
public class MessagesTest extends AppCase {
    @Test
    public void chatWithATeacherAndCall() throws Exception {
        signIn("13800000001", "123456");
        run("tap 消息", "tap tv_right", "wait 500");
        assertEquals("Teachers", screen());
        assertNotNull(phone.find("陈静"));
        assertNotNull(phone.find("电话：13900000011"));

        // The list from watchStarts is read after the tap, and index 0 is the first start that tap
        // caused.
        List<Intent> started = watchStarts();
        run("tap iv_phone");
        assertEquals(Intent.ACTION_DIAL, started.get(0).getAction());
        // The dialled number is the landline, not the teacher's listed mobile.
        assertEquals("tel:0571-88880000", started.get(0).getDataString());

        run("tap iv_send_msg", "wait 300");
        assertEquals("ConversationActivity", screen());
        assertEquals("陈静", ((TextView) phone.find("tv_title")).getText().toString());
        run("type edit 老师您好，明天请假一天", "tap 发送", "wait 300");
        assertNotNull(phone.find("老师您好，明天请假一天"));

        run("back", "wait 300", "back", "wait 300");
        assertEquals("MainTabActivity", screen());
        assertNotNull(phone.find("老师您好，明天请假一天"));
        run("tap 陈静", "wait 300");
        assertEquals("ConversationActivity", screen());
        assertNotNull(phone.find("老师您好，明天请假一天"));
    }
}
