/*
 * Hides the soft keyboard when a text-entry dialog closes, using the field's window token to name
 * the window the keyboard serves.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Dismiss listener of the text-entry dialogs: takes the soft keyboard away from the field.
 */
public final class ClearInputListener implements DialogInterface.OnDismissListener {
    public final EditText editText;

    public ClearInputListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard in place if the user forced it open.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
