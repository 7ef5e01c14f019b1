/*
 * Builds LoadingDialog instances and remembers the last one built in a static field, so
 * dismissDialog can close it from anywhere. Cancelling a built dialog first calls dismissDialog
 * and then the caller's listener, if one was given.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import app.dialog.LoadingDialog;

public final class DialogUtils {
    private DialogUtils() {}

    public static final LoadingDialog createDialog(Context context, CharSequence msg, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(msg);
        // Cancelable only when a listener is given, though LoadingDialog.onCreate turns both off
        // again when the dialog is first shown.
        dialog.setCanceledOnTouchOutside(cancelListener != null);
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface it) {
                // Runs when LoadingDialog.onBackPressed calls cancel, and clears the remembered
                // dialog before the caller's listener runs.
                dismissDialog();
                if (cancelListener != null) {
                    cancelListener.onCancel(it);
                }

            }
        });
        // Only the latest dialog is remembered; building another replaces it for dismissDialog.
        DialogUtils.dialog = dialog;
        return dialog;
    }

    public static final void dismissDialog() {
        try {
            Dialog current = dialog;
            if (current != null) {
                current.dismiss();
            }
        } catch (Exception ignored) {
            // dismissing a dialog whose window is already gone may throw
        } finally {
            // Clears the reference even when dismiss throws, so a later call does nothing.
            dialog = null;
        }

    }

    private static Dialog dialog;
}
