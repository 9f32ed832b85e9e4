/*
 * Builds a themed dialog from the popup_info_dialog layout, with an optional title, message and up
 * to two buttons. Callers chain setters on InfoDialogBuilder, then call create, which inflates the
 * layout, fills or hides each view and wires button clicks to the given listeners. The returned
 * dialog is not shown; the caller still has to call show on it.
 */
package com.elnolin.eatery.installer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnolin.eatery.installer.R;

public class InfoDialog extends Dialog {

    public InfoDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the pending values until create, and each setter returns the same builder so calls can
     * be chained. Calling create again builds a fresh dialog from the same values.
     */
    public static class InfoDialogBuilder {
        private String title;
        private String positiveText;
        private String negativeText;

        private String message;
        private Context context;
        /**
         * Resolves through Dialog to DialogInterface.OnClickListener, so a listener receives the
         * dialog and a BUTTON_POSITIVE or BUTTON_NEGATIVE code.
         */
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        public InfoDialogBuilder(Context context) {
            this.context = context;
        }

        public InfoDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public InfoDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * A null text hides this button in create, while a text with a null listener shows a
         * button whose clicks do nothing.
         */
        public InfoDialogBuilder setPositiveButton(String text,
                                                   OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public InfoDialogBuilder setNegativeButton(String text,
                                                   OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public InfoDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so the anonymous click handlers below can capture it and pass it to
            // the listeners.
            final InfoDialog dialog = new InfoDialog(context, R.style.Theme_dialog);
            // Inflating with no parent drops the layout root's own layout params, so explicit
            // WRAP_CONTENT params are supplied when adding it.
            View layout = inflater.inflate(R.layout.popup_info_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title, or with none hide its view
            if (title != null) {
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            } else {
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            }
            // set the confirm button
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                if (positiveListener != null) {
                    layout.findViewById(R.id.positiveButton).setOnClickListener(
                            new View.OnClickListener() {
                                // A click does not dismiss the dialog by itself; the listener must
                                // call dismiss if the dialog should close.
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null) {
                    layout.findViewById(R.id.negativeButton).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // A null message leaves the layout's own text in the message view, whereas a null
            // title hides its view.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            }
            return dialog;
        }
    }

}
