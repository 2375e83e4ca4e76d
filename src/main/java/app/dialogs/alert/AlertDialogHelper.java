/*
 * AlertBuilder collects a title, an optional message or option list, and custom buttons laid out
 * in one horizontal row, then builds and shows an appcompat AlertDialog in show(). The buttons are
 * plain Buttons set as the dialog's custom view, not the dialog's own positive or negative
 * buttons. Their clicks go through a View listener that forwards the built dialog and the style's
 * button index. show() must run before any button is tapped, because the dialog field is only
 * assigned there.
 */
package app.dialogs.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.sa.filemanager.fileexplorer.managefiles.R;

/**
 * Alert dialogs with a title and either a message or a list of options, and buttons in the
 * colours, style and alignment each caller gives.
 */
public class AlertDialogHelper {

    /**
     * The form of the dialog; the alert is a dialog centred on the screen.
     */
    public enum AlertConstants {
        ALERT
    }

    /**
     * A button's role: which button index its listener receives, and its default text colour.
     */
    public enum ButtonStyle {
        POSITIVE(DialogInterface.BUTTON_POSITIVE, R.color.colorAccent);

        /**
         * The DialogInterface button constant that the listener receives as its which argument.
         */
        final int which;
        /**
         * A colour resource id, resolved through ContextCompat only when the caller passes -1.
         */
        final int textColor;

        ButtonStyle(int which, int textColor) {
            this.which = which;
            this.textColor = textColor;
        }
    }

    /**
     * Where the buttons row sits across the dialog.
     */
    public enum ButtonAlignment {
        END(Gravity.END);

        /**
         * A Gravity value applied to the whole buttons row, not to a single button.
         */
        final int gravity;

        ButtonAlignment(int gravity) {
            this.gravity = gravity;
        }
    }

    public static class AlertBuilder {

        private Context context;
        private AlertConstants type;
        private String title;
        private String message;
        private String[] items;
        private DialogInterface.OnClickListener itemsListener;
        private LinearLayout buttonsLayout;
        /**
         * Assigned only in show(); button listeners read it at click time, so they receive the
         * live dialog.
         */
        private AlertDialog dialog;

        public AlertBuilder(Context context) {
            this.context = context;
        }

        public AlertBuilder setType(AlertConstants type) {
            this.type = type;
            return this;
        }

        public AlertBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The listener receives the index of the tapped option.
         */
        public AlertBuilder setItems(String[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        /**
         * Adds a button; a colour of -1 keeps the style's default. Tapping it leaves dismissing
         * to the listener.
         */
        public AlertBuilder addButton(String text, int backgroundColor, int textColor, final ButtonStyle style,
                                      ButtonAlignment alignment, final DialogInterface.OnClickListener listener) {
            // The row is created on the first button, so a builder without buttons sets no custom
            // view.
            if (buttonsLayout == null) {
                buttonsLayout = new LinearLayout(context);
                buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            // Each call resets the gravity of the shared row, so the last button's alignment
            // applies to all buttons.
            buttonsLayout.setGravity(alignment.gravity);
            Button button = new Button(context, null, android.R.attr.buttonBarButtonStyle);
            button.setText(text);
            // The caller's textColor is a colour value, while the style default is a resource id
            // that needs resolving. For example, -1 with POSITIVE yields the resolved colorAccent
            // colour.
            button.setTextColor(textColor != -1 ? textColor : ContextCompat.getColor(context, style.textColor));
            if (backgroundColor != -1) {
                button.setBackgroundColor(backgroundColor);
            }
            // The dialog field is read when the button is clicked, because at this point it has
            // not been created yet.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, style.which);
                }
            });
            buttonsLayout.addView(button);
            return this;
        }

        public AlertDialog show() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            if (message != null) {
                builder.setMessage(message);
            }
            if (items != null) {
                builder.setItems(items, itemsListener);
            }
            // The buttons row becomes the dialog's custom view.
            if (buttonsLayout != null) {
                builder.setView(buttonsLayout);
            }
            // create() assigns the field before show(), so the button listeners find the dialog.
            dialog = builder.create();
            dialog.show();
            return dialog;
        }
    }
}
