package com.draroren.xqjyp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Test helper for the Home modules: opens a tile as a signed-in parent and reads the shown rows. */
public abstract class SchoolCase extends AppCase {
    /** Signs in as the one-child parent and taps the Home tile with that text. */
    protected void openTile(String tile) throws Exception {
        signIn("13800000001", "123456");
        run("tap " + tile, "wait 800");
    }

    /** The shown views of the current screen with that id name, top to bottom. */
    protected List<View> views(String idName) {
        List<View> out = new ArrayList<>();
        // With no activity on top the list is empty.
        if (phone.top() != null) collect(phone.top().getWindow().getDecorView(), idName, out);
        return out;
    }

    /** The texts of those views. */
    protected List<String> texts(String idName) {
        List<String> out = new ArrayList<>();
        for (View v : views(idName)) out.add(((TextView) v).getText().toString().trim());
        return out;
    }

    /** Taps the n-th (from 0) shown view with that id name, as a finger on that row would. */
    protected void tapNth(String idName, int n) {
        // Throws when fewer than n+1 such views are shown.
        views(idName).get(n).performClick();
        phone.settle(0);
    }

    private void collect(View v, String idName, List<View> out) {
        // A hidden view hides its children, so the whole branch is skipped.
        if (v.getVisibility() != View.VISIBLE) return;
        // Ids of 0x01000000 and below, such as View.NO_ID and generated ids, have no resource
        // entry; ids that still have none are skipped by the catch.
        if (v.getId() > 0x01000000) {
            try { if (v.getResources().getResourceEntryName(v.getId()).equals(idName)) out.add(v); } catch (Exception ignored) { }
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), idName, out);
    }
}
