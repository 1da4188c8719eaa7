/*
 * Turns a dialog cancel, caused by a back press or an outside touch, into a call to
 * PasswordCallback.onCancel; the password dialog uses it as its cancel listener.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class CallbackCancelListener implements DialogInterface.OnCancelListener {
    public final DialogHelper.PasswordCallback callback;

    public CallbackCancelListener(View view, Context context, DialogHelper.PasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // The callback is dereferenced without a null check, so a null callback throws when the
        // dialog is cancelled.
        callback.onCancel();
    }
}
