package com.draroren.xqjyp.widget.dialog;

import android.view.View;

/** A tap on a row of a DialogPlus list; item is the adapter's item at position. */
public interface DialogItemClickListener {
    /**
     * position counts rows of the ListView, which has no header rows here.
     */
    void onItemClick(DialogPlus dialog, Object item, View view, int position);
}
