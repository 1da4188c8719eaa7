package app.dialog;

import android.view.View;

/**
 * Only dismisses the dialog; no callback is told.
 */
public final class DismissButtonListener implements View.OnClickListener {
    public final k.b.c.f dialog;

    public DismissButtonListener(k.b.c.f dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
