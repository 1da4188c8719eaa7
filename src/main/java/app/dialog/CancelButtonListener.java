/*
 * Handles the password dialog's Cancel button: it reports onCancel to the callback first and then
 * dismisses the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CancelButtonListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final DialogHelper.PasswordCallback callback;

    public CancelButtonListener(AlertDialog dialog, View view, Context context, DialogHelper.PasswordCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // dismiss() does not fire the dialog's OnCancelListener, so onCancel is reported once here
        // and not a second time through CallbackCancelListener.
        callback.onCancel();
        dialog.dismiss();
    }
}
