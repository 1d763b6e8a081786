// Stand-in for the Android support library's android.support.v7.app.AlertDialog: the framework's
// AlertDialog, with the obfuscated names the app calls. Builder: a(int)/a(CharSequence) = setTitle,
// a(int|CharSequence, listener) = setPositiveButton, b(int|CharSequence, listener) = setNegativeButton,
// b(View) = setView, b() = create. Dialog: a(int which) = getButton.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * Extends the framework's AlertDialog, whereas the library's class extends AppCompatDialog.
 */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) { super(context); }

    public Button a(int whichButton) { return getButton(whichButton); }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private View view;

        public Builder(Context context) { this.context = context; }

        public Builder a(int titleId) { return a(context.getText(titleId)); }

        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder a(int textId, DialogInterface.OnClickListener listener) { return a(context.getText(textId), listener); }

        public Builder a(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder b(int textId, DialogInterface.OnClickListener listener) { return b(context.getText(textId), listener); }

        public Builder b(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder b(View view) {
            this.view = view;
            return this;
        }

        public AlertDialog b() {
            AlertDialog dialog = new AlertDialog(context);
            if (title != null) dialog.setTitle(title);
            if (view != null) dialog.setView(view);
            if (positiveText != null) dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            if (negativeText != null) dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            return dialog;
        }
    }
}
