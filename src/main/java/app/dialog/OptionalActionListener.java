/*
 * Neutral-button listener that calls ConfirmCallback.onNeutral when a callback was supplied; with
 * null it does nothing, and it never dismisses a dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

public final class OptionalActionListener implements View.OnClickListener {
    public final DialogHelper.ConfirmCallback callback;

    public OptionalActionListener(Context context, DialogHelper.ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        DialogHelper.ConfirmCallback write = callback;
        if (write != null) {
            write.onNeutral();
        }
    }
}
