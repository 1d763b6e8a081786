// Stand-in for Android-PickerView (com.bigkoo.pickerview.TimePickerView), for the YEAR_MONTH type:
// a dialog listing the months of the range as rows ("yyyy年MM月"), the selected one highlighted;
// tapping a row reports the first day of that month (time of day kept). Builder names:
// c(boolean) = setOutSideCancelable, b(boolean) = isCyclic (rows do not cycle), a(Calendar) = setDate,
// a(Calendar,Calendar) = setRangDate, a(Type) = setType, a() = build. f() = show.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerView {
    public enum Type {
        YEAR_MONTH
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean outSideCancelable = true;
        private Calendar date, start, end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder c(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public Builder b(boolean cyclic) {
            return this;
        }

        public Builder a(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder a(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder a(Type type) {
            return this;
        }

        public TimePickerView a() {
            return new TimePickerView(this);
        }
    }

    private final Builder builder;
    private final Calendar selected;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        this.selected = (Calendar) (builder.date != null ? builder.date : Calendar.getInstance()).clone();
    }

    public void f() {
        final Context context = builder.context;
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
        Calendar start = (Calendar) (builder.start != null ? builder.start : selected).clone();
        // With no range set, the list holds only the selected month, where the library falls back
        // to a default span of years.
        Calendar end = builder.end != null ? builder.end : selected;
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (Calendar month = start; !isAfterMonth(month, end); month.add(Calendar.MONTH, 1)) {
            final int year = month.get(Calendar.YEAR), monthOfYear = month.get(Calendar.MONTH);
            TextView row = new TextView(context);
            row.setText(String.format(Locale.CHINA, "%d年%02d月", year, monthOfYear + 1));
            row.setTextSize(18);
            row.setPadding(pad * 2, pad, pad * 2, pad);
            if (year == selected.get(Calendar.YEAR) && monthOfYear == selected.get(Calendar.MONTH)) {
                row.setTextColor(Color.rgb(0x33, 0x99, 0xFF));
            }
            // The choice is reported as soon as a row is tapped, unlike the library, which reports
            // it from its confirm button.
            row.setOnClickListener(v -> {
                dialog.dismiss();
                selected.set(Calendar.DATE, 1);
                selected.set(Calendar.YEAR, year);
                selected.set(Calendar.MONTH, monthOfYear);
                if (builder.listener != null) builder.listener.onTimeSelect(selected.getTime(), v);
            });
            rows.addView(row);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(rows);
        dialog.setContentView(scroll);
        dialog.show();
    }

    private static boolean isAfterMonth(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) > b.get(Calendar.YEAR)
                || a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) > b.get(Calendar.MONTH);
    }
}
