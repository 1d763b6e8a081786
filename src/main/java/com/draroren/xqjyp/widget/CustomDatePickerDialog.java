/*
 * Opens a Holo light date picker and hides its day field, found by looking up the platform's
 * internal view id "day". If that id or view is not found, the full picker is shown.
 */
package com.draroren.xqjyp.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * A date picker dialog for choosing a month: the day field is hidden.
 */
public class CustomDatePickerDialog extends DatePickerDialog {

    public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, listener, year, month, day);
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        // An id of 0 means the name was not found, so no lookup is made.
        View dayView = dayId == 0 ? null : getDatePicker().findViewById(dayId);
        if (dayView != null) {
            dayView.setVisibility(View.GONE);
        }
    }
}
