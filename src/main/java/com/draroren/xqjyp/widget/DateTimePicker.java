/*
 * Stacks a date picker over a 24-hour time picker in an alert dialog, both starting from the given
 * Calendar. Confirming passes both pickers and their values to the listener; cancel just closes.
 * The dialog is built once in the constructor, so show may be called again on the same instance.
 */
package com.draroren.xqjyp.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.draroren.xqjyp.R;

import java.util.Calendar;

/**
 * A dialog with a date picker and a time picker, starting at the given moment.
 */
public class DateTimePicker {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(DatePicker dp, TimePicker tp, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
    }

    private final AlertDialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnDateTimeSetListener listener;

    public DateTimePicker(Context context, Calendar initial) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        // Calendar.MONTH is zero-based, as DatePicker expects, so no adjustment is made. No change
        // listener is given because the values are read only on confirm.
        datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        // setHour and setMinute need API level 23 or higher.
        timePicker.setHour(initial.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(initial.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The listener is read at click time, so it may be set after construction.
                        // Without one, confirm just closes the dialog.
                        if (listener != null) {
                            // The month is passed zero-based, so March arrives as 2.
                            listener.onDateTimeSet(datePicker, timePicker, datePicker.getYear(), datePicker.getMonth(),
                                    datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
