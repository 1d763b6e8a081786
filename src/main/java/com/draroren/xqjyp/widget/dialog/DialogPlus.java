/*
 * Wraps a plain Dialog holding a ListView fed by the builder's adapter, shown at the bottom of the
 * screen at full width. The Builder only gathers settings. build creates the Dialog and wires
 * every listener at once, and each listener receives this DialogPlus rather than the inner Dialog.
 * Listeners are read from the builder only when events happen, so builder setters called after
 * build still take effect.
 */
package com.draroren.xqjyp.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list dialog docked at the bottom of the screen. Built with {@link #newDialog(Context)}.
 */
public class DialogPlus {

    /**
     * The wrapped dialog; show and dismiss forward to it.
     */
    private final Dialog dialog;

    private DialogPlus(final Builder builder) {
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(builder.context);
        listView.setAdapter(builder.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (builder.itemClickListener != null) {
                    // getItemAtPosition asks the adapter, so item is whatever the adapter's
                    // getItem returns for that row.
                    builder.itemClickListener.onItemClick(DialogPlus.this, parent.getItemAtPosition(position), view, position);
                }
            }
        });
        dialog.setContentView(listView);
        dialog.setCancelable(builder.cancelable);
        // One flag drives both cancel by the back key and cancel by a tap outside.
        dialog.setCanceledOnTouchOutside(builder.cancelable);
        // Fires for every close, including after a cancel, so with both listeners set a cancel
        // reports cancel and then dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (builder.dismissListener != null) {
                    builder.dismissListener.onDismiss(DialogPlus.this);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (builder.cancelListener != null) {
                    builder.cancelListener.onCancel(DialogPlus.this);
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Reacting on key release only makes this fire once per press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && builder.backPressListener != null) {
                    builder.backPressListener.onBackPressed(DialogPlus.this);
                }
                // Returning false lets the dialog still handle back as usual, so a cancelable
                // dialog then closes and its cancel and dismiss listeners follow this one.
                return false;
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only the width is forced to fill the screen; the height is left as the window has it.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private ListAdapter adapter;
        /**
         * Dialogs are cancelable unless told otherwise.
         */
        private boolean cancelable = true;
        private DialogItemClickListener itemClickListener;
        private DialogDismissListener dismissListener;
        private DialogCancelListener cancelListener;
        private DialogBackPressListener backPressListener;

        /**
         * Private, so builders come only from newDialog.
         */
        private Builder(Context context) {
            this.context = context;
        }

        public Builder setAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnItemClickListener(DialogItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setOnBackPressListener(DialogBackPressListener listener) {
            this.backPressListener = listener;
            return this;
        }

        public DialogPlus build() {
            return new DialogPlus(this);
        }
    }
}
