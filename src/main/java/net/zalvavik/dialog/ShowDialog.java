/*
 * Dialog shown through its Builder. The builder resolves string resource ids at once, keeps the
 * title as given, and stores a listener per button. create inflates request_dialog, fills the
 * title and message views, wires both buttons through setButton and sets the layout as the dialog
 * content.
 */
package net.zalvavik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import net.zalvavik.R;

/**
 * A title, a message and up to two buttons, on layout request_dialog. Built with Builder.
 */
public class ShowDialog extends Dialog {

    /**
     * Used by create with Theme_Dialog_Generic; it sets no content by itself.
     */
    public ShowDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            // The text is looked up at once with getString, which throws for an id that is not a
            // string resource.
            this.message = context.getString(message);
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getString(text);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(text);
            this.negativeListener = listener;
            return this;
        }

        /** A button without text stays hidden. */
        public ShowDialog create() {
            final ShowDialog dialog = new ShowDialog(context, R.style.Theme_Dialog_Generic);
            // Inflated with no parent; setContentView attaches it to the dialog afterwards.
            View layout = LayoutInflater.from(context).inflate(R.layout.request_dialog, null);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.message)).setText(message);
            // Each button gets its own which constant, handed to its listener on click.
            setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void setButton(final ShowDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            // Only a button whose setter was never called has null text, so only that button is
            // hidden.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener the dialog stays open unless the listener dismisses it;
                    // without one, a click only dismisses.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
