/*
 * Checks the Me tab's header and the attendance-card QR code for two accounts, one whose child has
 * a card number and one whose child has none.
 */
package com.draroren.xqjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab shows the child and the parent, and the child's attendance card as a QR code. */
public class MeTest extends AppCase {
    @Test
    public void headerAndCardQrCode() throws Exception {
        signIn("13800000001", "123456");
        run("tap 我的", "wait 500");
        assertEquals("张小明", ((TextView) phone.find("tv_child")).getText().toString());
        assertEquals("当前用户：13800000001", ((TextView) phone.find("tv_username")).getText().toString());
        run("tap fl_qrcode");
        // The QR code is looked for in the latest dialog; its ImageView must hold a bitmap
        // drawable, and the card number in the preferences is checked alongside it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ImageView qr = (ImageView) dialog.findViewById(R.id.iv_qrcode);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals("0012345678", prefs().getString("card_number", ""));
    }

    @Test
    public void aChildWithoutACardGetsAHint() throws Exception {
        signIn("13800000002", "654321");
        // The child is picked by name after sign-in, before the Me tab opens.
        run("tap 李小刚", "wait 300", "tap 我的", "wait 500");
        assertEquals("李小刚", ((TextView) phone.find("tv_child")).getText().toString());
        run("tap fl_qrcode");
        assertEquals("请先设置您的卡号！", toast());
        // Without a card no QR dialog is built, so its image view cannot be found.
        assertNull(phone.find("iv_qrcode"));
    }
}
