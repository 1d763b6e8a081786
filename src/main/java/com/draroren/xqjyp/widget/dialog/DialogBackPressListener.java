package com.draroren.xqjyp.widget.dialog;

/** Called when back is pressed while a DialogPlus is shown. */
public interface DialogBackPressListener {
    /**
     * Runs on the back key's release; the dialog then handles back as usual.
     */
    void onBackPressed(DialogPlus dialog);
}
