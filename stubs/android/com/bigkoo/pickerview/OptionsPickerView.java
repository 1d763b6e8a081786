// Stand-in for Android-PickerView (com.bigkoo.pickerview.OptionsPickerView): a dialog listing the
// options as rows; tapping a row selects it (reported as options1, with 0 for the other levels).
// f() = show.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

public class OptionsPickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(context, listener);
        }
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<String> options;

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The list is read when the picker is shown, so later changes to it are shown too. */
    public void setPicker(List<String> options) {
        this.options = options;
    }

    public void f() {
        final Dialog dialog = new Dialog(context);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; options != null && i < options.size(); i++) {
            final int index = i;
            TextView row = new TextView(context);
            row.setText(options.get(i));
            row.setTextSize(18);
            row.setPadding(pad * 2, pad, pad * 2, pad);
            row.setOnClickListener(v -> {
                dialog.dismiss();
                // A tap selects the row at once and always reports 0 for the second and third
                // levels, whereas the library's picker scrolls wheels and reports only when its
                // confirm button is pressed.
                if (listener != null) listener.onOptionsSelect(index, 0, 0, v);
            });
            rows.addView(row);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        dialog.setContentView(scroll);
        dialog.show();
    }
}
