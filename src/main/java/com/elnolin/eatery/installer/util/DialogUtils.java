/*
 * Builds the app's standard confirm/cancel dialog, taking its title and button labels from string
 * resources.
 */
package com.elnolin.eatery.installer.util;

import android.content.Context;
import android.content.DialogInterface;

import com.elnolin.eatery.installer.R;
import com.elnolin.eatery.installer.RefreshListener;
import com.elnolin.eatery.installer.view.InfoDialog;

public class DialogUtils {

    /**
     * Confirm calls the listener's onRefresh and closes the dialog; cancel closes it.
     */
    public static InfoDialog createConfirmDialog(Context context, String message, final RefreshListener listener) {
        return new InfoDialog.InfoDialogBuilder(context)
                .setTitle(context.getString(R.string.tip))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener receives the action "confirm" and an empty params array.
                        listener.onRefresh("confirm");
                        // The dialog is dismissed after the callback, so the listener runs while
                        // the dialog is still showing.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
