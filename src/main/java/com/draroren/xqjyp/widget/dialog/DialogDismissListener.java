package com.draroren.xqjyp.widget.dialog;

/** Called when a DialogPlus closes, for any reason. */
public interface DialogDismissListener {
    /**
     * Also runs after every cancel, since cancelling dismisses the dialog.
     */
    void onDismiss(DialogPlus dialog);
}
