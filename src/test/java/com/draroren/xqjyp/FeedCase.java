package com.draroren.xqjyp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Test helper for the feeds (growth notes, plans, diet, notices): the rows of one list, where a screen holds two side by side. */
public abstract class FeedCase extends SchoolCase {
    /** The shown views with that id name inside root, top to bottom. */
    protected List<View> in(View root, String idName) {
        List<View> out = new ArrayList<>();
        collect(root, idName, out);
        return out;
    }

    protected List<String> textsIn(View root, String idName) {
        List<String> out = new ArrayList<>();
        for (View v : in(root, idName)) out.add(((TextView) v).getText().toString().trim());
        return out;
    }

    /** Taps the n-th shown view with that id name inside root. */
    protected void tapIn(View root, String idName, int n) {
        View v = in(root, idName).get(n);
        // This climbs from the view through its parents up to the root.
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            // A row without its own click listener is clicked the way its list would click it, so
            // the list's item handler runs. A view with its own listener ends the climb and gets
            // clicked itself.
            if (x.getParent() instanceof AdapterView && !x.hasOnClickListeners()) {
                AdapterView<?> av = (AdapterView<?>) x.getParent();
                int pos = av.getPositionForView(x);
                av.performItemClick(x, pos, av.getItemIdAtPosition(pos));
                // settle(0) runs the work posted by the click before the test goes on.
                phone.settle(0);
                return;
            }
            if (x.hasOnClickListeners()) break;
        }
        v.performClick();
        phone.settle(0);
    }

    /** Writes a comment into the comment bar the row's comment icon opens, and sends it. */
    protected void comment(View root, int row, String text) throws Exception {
        tapIn(root, "iv_comment", row);
        run("type et_comment " + text, "tap btn_send", "wait 300");
    }

    /** The shown TextView inside root with exactly that text, or null. */
    protected TextView withText(View root, String text) {
        // Hidden subtrees are skipped, so text inside a closed bar is not found. The search is
        // depth-first and the first match wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = withText(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    private void collect(View v, String idName, List<View> out) {
        // A hidden view is left out together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // This skips views without an id (-1) and ids from View.generateViewId, which stay below
        // 0x01000000, since neither has a resource name. Other lookup failures are swallowed as
        // non-matches.
        if (v.getId() > 0x01000000) {
            try { if (v.getResources().getResourceEntryName(v.getId()).equals(idName)) out.add(v); } catch (Exception ignored) { }
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), idName, out);
    }
}
