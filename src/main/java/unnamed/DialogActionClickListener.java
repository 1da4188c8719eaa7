/*
 * Handles a dialog button click by an integer action code: 0 calls the listener's onOk, 1 calls
 * its onCancel, and both then dismiss the AlertDialog held in the dialog field.
 */
package unnamed;

import android.view.View;

import app.dialog.DialogHelper;

import androidx.appcompat.app.AlertDialog;

public final class DialogActionClickListener implements View.OnClickListener {
	public final int action;
	public final Object dialog;
	public final Object listener;
	public final Object payload1;
	public final Object payload2;

	public DialogActionClickListener(int action, Object dialog, Object payload1, Object payload2, Object listener) {
		this.action = action;
		this.dialog = dialog;
		this.listener = listener;
		this.payload1 = payload1;
		this.payload2 = payload2;
	}

	@Override
	public final void onClick(View view) {
		switch (action) {
			case 0:
				// The callback runs before the dismiss, so a callback that throws leaves the
				// dialog open; a null listener skips the callback but still dismisses.
				DialogHelper.OkCancelCallback callback = (DialogHelper.OkCancelCallback) listener;
				if (callback != null) {
					callback.onOk();
				}
				((AlertDialog) dialog).dismiss();
				break;
			case 1:
				callback = (DialogHelper.OkCancelCallback) listener;
				if (callback != null) {
					callback.onCancel();
				}
				((AlertDialog) dialog).dismiss();
				break;
			default:
				// Any action other than 0 or 1 throws a NullPointerException, because throwing
				// null does so.
				throw null;
		}
	}
}
