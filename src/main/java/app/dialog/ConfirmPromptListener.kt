/*
 * On a click, passes the field's text to the PasswordCallback, hides the soft keyboard from that
 * field's window, then dismisses the dialog, so the callback always runs before dismissal.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

class ConfirmPromptListener(
        @JvmField val editText: EditText?,
        @JvmField val dialog: AlertDialog,
        view: View,
        context: Context,
        @JvmField val resultListener: DialogHelper.PasswordCallback) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null editText throws here, so neither keyboard hiding nor dismissal runs in that case.
        resultListener.onPasswordEntered(editText!!.text.toString())
        editText?.let {
            // Hide the soft keyboard before closing the dialog
            (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        dialog.dismiss()
    }

}
