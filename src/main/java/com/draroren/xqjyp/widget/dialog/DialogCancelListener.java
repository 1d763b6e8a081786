package com.draroren.xqjyp.widget.dialog;

/** Called when a cancelable DialogPlus is closed by a tap outside it or by back. */
public interface DialogCancelListener {
    /**
     * Not called for dismiss(); the dismiss listener also runs after it.
     */
    void onCancel(DialogPlus dialog);
}
