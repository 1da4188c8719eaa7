/*
 * Dialog cancel listener that forwards a back press or an outside touch to
 * InputCallback.onConfirm, the same method InputConfirmListener calls.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

public final class CancelInputListener implements DialogInterface.OnCancelListener {
    public final DialogHelper.InputCallback callback;

    public CancelInputListener(Context context, String title, String message, boolean cancelable, String hint, DialogHelper.InputCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        callback.onConfirm();
    }
}
