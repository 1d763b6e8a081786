/*
 * Reaches card management through the Me tab and checks the card list both on screen and in the
 * server store. Adding, deleting and the refusal of bad numbers each end with a toast.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Me → avatar → child info → card management: list, add and delete attendance cards. */
public class CardListTest extends AppCase {
    /**
     * Reads tv_card_number from the ListView's current child rows, so only laid-out rows count.
     */
    List<String> shown() {
        ListView lv = (ListView) phone.find("listView");
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) l.add(((TextView) lv.getChildAt(i).findViewById(R.id.tv_card_number)).getText().toString());
        return l;
    }

    /**
     * Reads child 201's cards straight from the store to check what was saved.
     */
    JsonArray cards() { return phone.server.find("children", c -> c.get("id").getAsInt() == 201).getAsJsonArray("cards"); }

    /**
     * Fails early if the card screen did not open.
     */
    void openCards() throws Exception {
        signIn("13800000001", "123456");
        run("tap 我的", "tap iv_child_avatar", "wait 500", "tap tr_card_manage", "wait 300");
        assertEquals("EditCardInfoActivity", screen());
    }

    @Test
    public void addsAndDeletesCards() throws Exception {
        openCards();
        assertEquals(List.of("0012345678"), shown());
        run("tap tv_right", "type et_card_number 87654321", "tap 确认", "wait 300");
        assertEquals("添加成功", toast());
        assertEquals(List.of("0012345678", "87654321"), shown());
        // swipe the first row open and tap its delete button, then confirm
        ((ViewGroup) ((ListView) phone.find("listView")).getChildAt(0)).getChildAt(1).performClick();
        // Confirms the delete dialog that the row's button opened.
        run("tap 确定", "wait 300");
        assertEquals("删除成功", toast());
        assertEquals(List.of("87654321"), shown());
        // The store also holds one card, so the delete reached the server.
        assertEquals(1, cards().size());
    }

    @Test
    public void invalidNumbersAreRefused() throws Exception {
        openCards();
        run("tap tv_right", "type et_card_number 0123");
        // No confirm tap is needed: typing 0123 alone raises the toast.
        assertEquals("卡号不能以0开始!", toast());
        // The two bank numbers differ only in the last digit; by the Luhn rule …894 sums to 60 and
        // …890 to 56.
        run("tap rb_attend_bank", "type et_card_number 6222021234567890", "tap 确认", "wait 300");
        assertEquals("银行卡号校验失败，请检查后重新输入！", toast());
        assertEquals(1, cards().size());
        run("type et_card_number 6222021234567894", "tap 确认", "wait 300");
        assertEquals("添加成功", toast());
        // The bank card is stored second with card_type 2.
        assertEquals("2", cards().get(1).getAsJsonObject().get("card_type").getAsString());
        assertEquals(List.of("0012345678", "6222021234567894"), shown());
    }
}
