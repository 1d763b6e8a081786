/*
 * Shows a borderless dialog pinned to the bottom edge, full screen width and 55 dp tall, holding
 * the comment layout. Tapping send hands the field's current text to the listener set by
 * setOnSendListener. Sending does not close the dialog or clear the text; the field is emptied
 * only when the dialog is dismissed.
 */
package com.draroren.xqjyp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.draroren.xqjyp.R;

/**
 * A comment bar docked at the bottom of the screen: a text field and a send button.
 */
public class CommentDialog extends Dialog {

    public interface OnSendListener {
        void onSend(String content);
    }

    private final EditText commentEdit;
    private OnSendListener sendListener;

    public CommentDialog(Context context) {
        super(context);
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comment_bar, null);
        commentEdit = (EditText) view.findViewById(R.id.et_comment);
        Button sendButton = (Button) view.findViewById(R.id.btn_send);
        setContentView(view);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendListener != null) {
                    // The text may be empty; nothing is checked here, so the listener decides what
                    // to do with it.
                    sendListener.onSend(commentEdit.getText().toString());
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing on dismiss means the bar starts empty when shown again.
                commentEdit.setText(null);
            }
        });
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        // Converts 55 dp to pixels, rounded to the nearest: at density 1.5, 82.5 + 0.5 truncates
        // to 83.
        lp.height = (int) (55 * context.getResources().getDisplayMetrics().density + 0.5f);
        // A transparent background removes the default dialog frame, so only the inflated layout
        // shows.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(lp);
    }

    public void setOnSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }
}
