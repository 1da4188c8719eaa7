/*
 * Confirm button for an input dialog: it calls InputCallback.onConfirm and then dismisses, so the
 * dialog is still showing while the callback runs.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class InputConfirmListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final DialogHelper.InputCallback callback;

    public InputConfirmListener(AlertDialog dialog, Context context, String title, String message, boolean cancelable, String hint, DialogHelper.InputCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        callback.onConfirm();
        // Uses dismiss rather than cancel, so the dialog's OnCancelListener does not fire and add
        // a second onConfirm.
        dialog.dismiss();
    }
}
