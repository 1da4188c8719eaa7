/*
 * Focuses the field, then asks the input method to show the keyboard for it. As a Runnable, it can
 * be posted to run once the field is attached and laid out.
 */
package app.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Gives the field focus and shows the soft keyboard for it.
 */
public final class EditTextFocusRunnable implements Runnable {
    public final EditText editText;

    public EditTextFocusRunnable(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        // showSoftInput acts on the view that has input focus, so focus has to come first.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }
}
