/*
 * Dismisses a dialog after calling its listener's ok or cancel method, chosen by an action code of
 * 0 or 1.
 */
package unnamed;

import android.view.View;

import app.dialog.DialogHelper;

import androidx.appcompat.app.AlertDialog;

/**
 * Casts the listener to ConfirmCallback but calls it through the OkCancelCallback methods; the
 * dialog is always dismissed afterwards.
 */
public final class DialogOptionClickListener implements View.OnClickListener {
	public final int action;
	public final Object dialog;
	public final Object listener;
	public final Object payload1;
	/**
	 * The dialog must be an AlertDialog and the listener a ConfirmCallback or null, or the casts
	 * in onClick throw ClassCastException at click time.
	 */
	public DialogOptionClickListener(int action, Object dialog, Object payload1, Object listener) {
		this.action = action;
		this.dialog = dialog;
		this.listener = listener;
		this.payload1 = payload1;
	}

	@Override
	public final void onClick(View view) {
		switch (action) {
			case 0:
				DialogHelper.OkCancelCallback callback = (DialogHelper.ConfirmCallback) listener;
				// A null listener skips the callback, but the dialog is still dismissed.
				if (callback != null) {
					callback.onOk();
				}
				((AlertDialog) dialog).dismiss();
				break;
			case 1:
				callback = (DialogHelper.ConfirmCallback) listener;
				if (callback != null) {
					callback.onCancel();
				}
				((AlertDialog) dialog).dismiss();
				break;
			default:
				// Unknown action codes throw a NullPointerException.
				throw null;
		}
	}
}
