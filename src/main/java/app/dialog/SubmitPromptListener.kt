/*
 * On a click, hands the field's current text to the InputCallback, hides the soft keyboard using
 * the field's window token, and dismisses the dialog last; the title, hint and blockInput
 * arguments are accepted but not kept.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog

class SubmitPromptListener(
        @JvmField val editText: EditText?,
        @JvmField val dialog: AlertDialog,
        context: Context,
        title: String, titleInfo: String, blockInput: Boolean,
        hint: String?,
        @JvmField val submitListener: DialogHelper.InputCallback) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null editText throws here before the callback, so the keyboard stays up and the dialog
        // stays open.
        submitListener.onInput(editText!!.text.toString())
        editText?.let {
            // Hide the soft keyboard before closing the dialog
            (it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        dialog.dismiss()
    }

}
