/*
 * Button listener that only dismisses the dialog it was built with; no callback runs, and a cancel
 * listener on that dialog is not fired.
 */
package app.dialog;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class CloseButtonListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public CloseButtonListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
